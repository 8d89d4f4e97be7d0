/*
 * Tests Rotator by giving it generated PNGs and checking the files it writes into a temporary
 * directory. Tests that expect success call Rotator.main directly, then read each output back with
 * ImageIO to check the count, names, size, pixel type and sample pixels. Tests that expect Rotator
 * to exit go through run, which starts a separate JVM on the same class path and checks its exit
 * code and combined output.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RotatorTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so an output
	 * directory never holds files from an earlier test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A blue PNG whose top-left quadrant is red.
	private File image(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.BLUE);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.RED);
		// Integer halving: a 181-pixel side gives a 90-pixel red quadrant.
		graphics.fillRect(0, 0, width / 2, height / 2);
		File file = tmp.newFile();
		ImageIO.write(image, "PNG", file);
		return file;
	}

	private static String[] sortedNames(File directory) {
		// File.list gives no fixed order, so the names are sorted before the arrays are compared.
		String[] names = directory.list();
		Arrays.sort(names);
		return names;
	}

	// Runs Rotator in a child java process, as System.exit would end this one.
	private static String run(int exitCode, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "Rotator"));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one string carry messages from either stream, and
		// reading it all before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The captured output is the assertion message, so a wrong exit code shows what the child
		// printed.
		assertEquals(output, exitCode, process.waitFor());
		return output;
	}

	@Test
	public void writesTenGreyCopiesWithWhiteCorners() throws IOException {
		File directory = tmp.newFolder();
		Rotator.main(new String[] { image(200, 100).getPath(), directory.getPath() });
		assertEquals(10, directory.list().length);
		for (int i = 0; i < 10; i++) {
			BufferedImage result = ImageIO.read(new File(directory, i + ".png"));
			assertEquals(256, result.getWidth());
			assertEquals(256, result.getHeight());
			assertEquals(BufferedImage.TYPE_BYTE_GRAY, result.getType());
			for (int[] corner : new int[][] { { 0, 0 }, { 255, 0 }, { 0, 255 }, { 255, 255 } }) {
				assertEquals(Color.WHITE.getRGB(), result.getRGB(corner[0], corner[1]));
			}
		}
	}

	@Test
	public void optionsSetPrefixSizeColoursAndIterations() throws IOException {
		File directory = tmp.newFolder();
		Rotator.main(new String[] { image(200, 100).getPath(), directory.getPath(), "-pr", "-s128", "-c", "-i4" });
		assertArrayEquals(new String[] { "r0.png", "r1.png", "r2.png", "r3.png" }, sortedNames(directory));
		BufferedImage first = ImageIO.read(new File(directory, "r0.png"));
		BufferedImage second = ImageIO.read(new File(directory, "r1.png"));
		assertEquals(128, second.getWidth());
		assertEquals(128, second.getHeight());
		// The inner square is 90x90 at offset 19: its red top-left quadrant turns to the top right.
		assertEquals(Color.RED.getRGB(), first.getRGB(41, 41));
		// 41 and 87 lie inside 19..109, on either side of its midpoint 64, so they sample the
		// top-left and top-right quadrants.
		assertEquals(Color.BLUE.getRGB(), first.getRGB(87, 41));
		assertEquals(Color.RED.getRGB(), second.getRGB(87, 41));
	}

	@Test
	public void writesExactlyTheNumberOfImagesAsked() throws IOException {
		File directory = tmp.newFolder();
		Rotator.main(new String[] { image(200, 100).getPath(), directory.getPath(), "-i7" });
		assertArrayEquals(new String[] { "0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "6.png" },
				sortedNames(directory));
	}

	@Test
	public void usesAnImageOfTheInnerSizeAsItIs() throws Exception {
		File directory = tmp.newFolder();
		// 181 is 256 divided by the square root of two, rounded down, just as 90 is for 128.
		assertTrue(run(0, image(181, 181).getPath(), directory.getPath()).contains("there's no need to scale"));
		assertEquals(10, directory.list().length);
	}

	@Test
	public void exitsWithTheCodeOfEachError() throws Exception {
		File image = image(200, 100);
		assertTrue(run(253, image.getPath()).contains("please provide arguments"));
		assertTrue(run(255, new File(tmp.getRoot(), "missing.png").getPath(), tmp.getRoot().getPath())
				.contains("File does not exist"));
		// Passing the image file itself as the output directory triggers the directory check.
		assertTrue(run(254, image.getPath(), image.getPath()).contains("is not a directory"));
	}
}
