/*
 * Builds a character sheet in which each 32-pixel frame is filled with its own colour, so the
 * top-left pixel of a returned image shows which row and column CharacterImageED picked. The test
 * then checks the death frames for four facing directions over the counts 0, 1 and 2.
 */
package obvifen.common.graphics;

import static org.junit.Assert.assertEquals;

import obvifen.common.Body;
import obvifen.common.BodyTest;
import obvifen.common.math.BVector2f;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CharacterImageEDTest {

	/** Sheet of 17 rows by 4 frames, each 32 px frame filled with the colour row * 4 + column + 1. */
	private static CharacterImageED sheet() throws Exception {
		BufferedImage img = new BufferedImage(128, 544, BufferedImage.TYPE_INT_RGB);
		// The colour is row * 4 + column + 1; pixel (40, 70) lies in row 2 and column 1, so it
		// gets 10.
		for (int y = 0; y < 544; y++)
			for (int x = 0; x < 128; x++)
				img.setRGB(x, y, (y / 32) * 4 + x / 32 + 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new CharacterImageED(null, new ByteArrayInputStream(out.toByteArray()));
	}

	private static int frame(CharacterImageED ci, Body body, int count) {
		// getRGB sets the alpha byte, so masking with 0xffffff leaves only the frame's colour
		// number.
		return ((BufferedImage) ci.getImages(body, count)).getRGB(0, 0) & 0xffffff;
	}

	@Test
	public void deadBodyFacingRightUpLeftOrDownFallsThenLies() throws Exception {
		CharacterImageED ci = sheet();
		Body body = BodyTest.body(0);
		body.setState(Body.STATE_DEAD);
		// Rows 1 to 4 hold the deaths facing right, up, left and down.
		float[][] dirs = {{1, 0}, {0, -1}, {-1, 0}, {0, 1}};
		for (int row = 1; row <= 4; row++) {
			body.setDirection(new BVector2f(dirs[row - 1][0], dirs[row - 1][1]));
			// Counts 0 and 1 give the row's first two frames and count 2 its third; for row 3,
			// facing left, these are colours 13, 14 and 15.
			assertEquals("falling, row " + row, row * 4 + 1, frame(ci, body, 0));
			assertEquals("falling, row " + row, row * 4 + 2, frame(ci, body, 1));
			assertEquals("lying, row " + row, row * 4 + 3, frame(ci, body, 2));
		}
	}
}
