/*
 * Checks that HexDecoder accepts either letter case. Also checks that a text sealed by
 * HmacSigner.TimeSigner comes back from sign with its 16-byte header intact, with a 4-byte tag
 * computed over the text and then the header.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HmacSignerTest {

	@Test
	public void hexDecodesBothCases() {
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff, 0x7e}, HexDecoder.decodeHex("0aFf7e"));
	}

	@Test
	public void sealedTextCarriesItsTagAndSigningAgainRestoresIt() throws Exception {
		SecretKeySpec enc = new SecretKeySpec(HexDecoder.decodeHex("00112233445566778899aabbccddeeff"), "HmacSHA1");
		SecretKeySpec mac = new SecretKeySpec(HexDecoder.decodeHex("ffeeddccbbaa99887766554433221100"), "HmacSHA1");
		HmacSigner.TimeSigner signer = new HmacSigner.TimeSigner(new HmacSigner.SigningKeys(enc, mac));
		String text = "a text longer than one twenty-byte block of the chain";

		// The MIME decoder ignores any line breaks in the encoded token.
		byte[] token = Base64.getMimeDecoder().decode(signer.encodeText(text));
		byte[] plain = signer.sign(token);
		// All characters are ASCII, so 53 characters make 53 bytes: 16 + 53 + 4 = 73.
		assertEquals(16 + text.length() + 4, token.length);
		assertEquals(text, new String(plain, 16, text.length(), StandardCharsets.UTF_8));

		// tag: first 4 bytes of HmacSHA1(mac, payload + header) over the plain text
		Mac alg = Mac.getInstance("HmacSHA1");
		alg.init(mac);
		alg.update(plain, 16, text.length());
		// The header bytes go into the MAC after the payload.
		alg.update(token, 0, 16);
		assertEquals(ByteBuffer.wrap(alg.doFinal()).getInt(), ByteBuffer.wrap(token, token.length - 4, 4).getInt());
		assertArrayEquals(Arrays.copyOf(token, 16), Arrays.copyOf(plain, 16));
	}
}
