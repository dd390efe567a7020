package listener;

/**
 * A tap on a TV programme row, with the programme's details page and title.
 */
public interface ProgramClickListener {
    void onProgramClick(String url, String title);
}
