/*
 * Produces tokens made of a 16-byte header, a payload and a 4-byte tag. buildBlock fills the
 * header. sign and seal then store a truncated HMAC-SHA1 tag, computed over payload and header
 * under the MAC key, and XOR the payload with an HMAC-SHA1 keystream under the encryption key.
 * TimeSigner applies this to a microsecond count or to text and Base64-encodes the result.
 */
package app.crypto;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.inject.Inject;

public class HmacSigner {
	public static class SigningKeys {
		private final SecretKey encKey;
		private final SecretKey macKey;

		/**
		 * Initialising a Mac with each key makes an unusable key fail here with
		 * InvalidKeyException, instead of later inside signing, where it would surface as
		 * IllegalStateException.
		 */
		public SigningKeys(SecretKey enc, SecretKey mac)
				throws InvalidKeyException {
			this.encKey = enc;
			this.macKey = mac;

			Mac alg = createMac();
			alg.init(enc);
			alg.reset();

			alg.init(mac);
			alg.reset();
		}

		public SecretKey getEncKey() {
			return this.encKey;
		}

		public SecretKey getMacKey() {
			return this.macKey;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof SigningKeys)) {
				return false;
			}
			SigningKeys key = (SigningKeys) obj;
			return this.encKey.equals(key.encKey)
					&& this.macKey.equals(key.macKey);
		}

		@Override
		public int hashCode() {
			return this.encKey.hashCode() ^ this.macKey.hashCode();
		}
	}

	public static class TimeSigner extends HmacSigner {
		@Inject
		public TimeSigner(HmacSigner.SigningKeys keys) {
			super(keys);
		}

		private byte[] buildTextBlock(String text, @Nullable byte[] key) {
			int length = text.getBytes().length;
			byte[] data = buildBlock(length, key);
			// The payload goes at offset 16, just after the header, as bytes in the platform
			// default charset.
			System.arraycopy(text.getBytes(), 0, data, 16, text.getBytes().length);

			return this.seal(data);
		}

		private String encodeTimeToken(long timeMicro, @Nullable byte[] key) {
			byte[] bytes = buildTimeBlock(timeMicro, key);
			return toBase64(bytes);
		}

		private byte[] buildTimeBlock(long timeMicro, @Nullable byte[] key) {
			byte[] data = buildBlock(8, key);

			ByteBuffer dataBuf = ByteBuffer.wrap(data);
			// The block is 16 + 8 + 4 = 28 bytes, and the time is written big-endian at the start
			// of the payload.
			dataBuf.putLong(16, timeMicro);

			return sign(data);
		}

		/**
		 * 100ms -> 100_000, 500ms -> 500_000
		 */
		public String encodeTime(double seconds) {
			// The cast truncates; e.g. 1.5 s gives 1_500_000.
			long timeMicro = (long) (seconds * 1e6);
			return encodeTimeToken(timeMicro, null);
		}

		public String encodeText(String text) {
			return toBase64(buildTextBlock(text, null));
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private final HmacSigner.SigningKeys keys;

	public HmacSigner(HmacSigner.SigningKeys keys) {
		this.keys = keys;
	}

	private static long encodeTimestamp(long millis) {
		long seconds = millis / 1000L;
		long millisRound = millis % 1000L;
		// Seconds go in the upper 32 bits and the leftover milliseconds, as microseconds, in the
		// lower; e.g. 1500 ms gives (1 << 32) | 500_000.
		return seconds << 32 | millisRound * 1000L;
	}

	private static Mac createMac() {
		try {
			return Mac.getInstance("HmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private int computeTag(byte[] data) {
		try {
			Mac alg = createMac();
			alg.init(this.keys.getMacKey());

			// Hashes the payload first, then the header, leaving out the trailing 4 tag bytes. The
			// block must be at least 20 bytes long. Only the first 4 MAC bytes are kept, read
			// big-endian.
			alg.update(data, 16, data.length - 16 - 4);
			alg.update(data, 0, 16);

			byte[] tag = alg.doFinal();
			return ByteUtils.packBytes(tag);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException(e);
		}
	}

	private void deriveChain(byte[] data) {
		int length = data.length - 16 - 4;
		// Ceiling division into 20-byte chunks, one per SHA-1 output; e.g. 8 bytes gives 1 chunk
		// and 21 bytes gives 2.
		int blockNum = (length + 20 - 1) / 20;
		Mac alg = createMac();
		byte[] hashBuff = new byte[23];
		int counterLen = 0;

		for (int i = 0; i < blockNum; ++i) {
			int chunkOffset = i * 20;
			int chunkSize = Math.min(length - chunkOffset, 20);
			int counterOffset = 20;

			try {
				alg.reset();
				alg.init(this.keys.getEncKey());
				alg.update(data, 0, 16);
				// The first chunk hashes the header alone. Later chunks append a counter that runs
				// 00, 01, … FF, then 00 00, 00 01 and on.
				if (counterLen != 0) {
					alg.update(hashBuff, counterOffset, counterLen);
				}

				alg.doFinal(hashBuff, 0);
				int acc = 0;
				for (; acc < chunkSize; ++acc) {
					// Only payload bytes are masked; the header and tag are left as they are.
					int kpos = chunkOffset + 16 + acc;
					data[kpos] = (byte) (data[kpos] ^ hashBuff[acc]);
				}

				// Clears the MAC output so that the counter bytes from index 20 on are the only
				// state carried to the next chunk.
				Arrays.fill(hashBuff, 0, 20, (byte) 0);
				if (counterLen == 0 || ++hashBuff[counterOffset + counterLen - 1] == 0) {
					++counterLen;
				}

			} catch (ShortBufferException | InvalidKeyException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Nullable
	protected String toBase64(@Nullable byte[] data) {
		// Null passes through as null; Base64.DEFAULT wraps long output into lines and ends it
		// with a newline.
		return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
	}

	protected byte[] buildBlock(int length, @Nullable byte[] iv) {
		// The layout is a 16-byte header, then the payload, then 4 bytes for the tag, all starting
		// zeroed.
		byte[] data = new byte[16 + length + 4];
		if (iv == null) {
			long timestamp = System.currentTimeMillis();
			ByteBuffer dataBuf = ByteBuffer.wrap(data);
			dataBuf.putLong(0, encodeTimestamp(timestamp));
			dataBuf.putLong(8, RANDOM.nextLong());
		} else {
			// A shorter IV leaves the rest of the header zero, and a longer one is cut to 16
			// bytes.
			System.arraycopy(iv, 0, data, 0, Math.min(16, iv.length));
		}

		return data;
	}

	public byte[] sign(byte[] data) {
		// Works on a clone, so the caller's array is unchanged. The tag covers the unmasked
		// payload because it is computed before deriveChain masks it.
		byte[] copy = data.clone();
		ByteBuffer dataBuf = ByteBuffer.wrap(copy);

		int tag = this.computeTag(copy);
		dataBuf.putInt(copy.length - 4, tag);

		this.deriveChain(copy);
		return copy;
	}

	public byte[] seal(byte[] data) {
		// Follows the same steps as sign, also on a clone.
		byte[] copy = data.clone();
		ByteBuffer dataBuf = ByteBuffer.wrap(copy);

		int tag = this.computeTag(copy);
		dataBuf.putInt(copy.length - 4, tag);

		this.deriveChain(copy);
		return copy;
	}
}
