/*
 * A stand-alone main run on the development machine, not in the app. It writes the ORMLite table
 * config for the six model classes into res/raw/db_cfg.txt, which DatabaseHelper loads as
 * R.raw.db_cfg. A model added to the database must also be added here, and the config must be
 * written again.
 */
package com.pelrolor.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.pelrolor.global.AppLogger;
import com.pelrolor.model.Article;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.Comment;
import com.pelrolor.model.News;
import com.pelrolor.model.TvProgram;
import com.pelrolor.model.Video;

import java.io.File;
import java.io.IOException;

public class DataMapperHelper extends OrmLiteConfigUtil {

    /**
     * Must list the same models whose tables DatabaseHelper creates and drops.
     */
    private static final Class<?>[] classes = new Class[] {
            News.class,
            Article.class,
            Video.class,
            TvProgram.class,
            ArticleDetail.class,
            Comment.class,
    };

    /** Writes the ORMLite table config to res/raw/db_cfg.txt. */
    public static void main(String[] args) throws IOException {
        // The path is relative to the working directory, so main must be started from the folder
        // that contains app/.
        String destPath = System.getProperty("user.dir") + "/app/src/main/res/raw/db_cfg.txt";
        File configFile = new File(destPath);

        // An old file is deleted, and a missing one gets its parent folders created first.
        if (configFile.exists())
            configFile.delete();
        else {
            configFile.getParentFile().mkdirs();
            configFile.createNewFile();
        }
        configFile = new File(destPath);
        try {
            writeConfigFile(configFile, classes);
        }catch (Exception e) {
            AppLogger.debug("Database", e.getMessage());
        }
    }
}
