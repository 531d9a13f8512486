/*
 * Stand-in for the backend's file server (part of the stand-in for the app's backend): makes the
 * bytes served for /uploads/* paths that nobody uploaded (a solid-colour PNG, or silent MP3 frames
 * for .mp3) and the package file of Publics/download. Everything is generated in code.
 */
package weinan.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

	private Media() {
	}

	/** A PNG of one colour; the colour follows from the path, so different pictures differ. */
	static byte[] png(String path, int width, int height) {
		int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		Deflater deflater = new Deflater(9);
		byte[] raw = new byte[row.length * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(row, 0, raw, y * row.length, row.length);
		}
		deflater.setInput(raw);
		deflater.finish();
		while (!deflater.finished()) {
			data.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, width);
		putInt(ihdr, 4, height);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // truecolour
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", data.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/** About one second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz. */
	static byte[] mp3() {
		int frame = 417;
		byte[] out = new byte[frame * 38];
		for (int i = 0; i < 38; i++) {
			out[i * frame] = (byte) 0xFF;
			out[i * frame + 1] = (byte) 0xFB;
			out[i * frame + 2] = (byte) 0x90;
			out[i * frame + 3] = (byte) 0x44;
		}
		return out;
	}

	/** A small zip (an .apk is one) that names the app it stands for. */
	static byte[] apk(String title) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("assets/readme.txt"));
			zip.write(("stand-in package: " + title + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
