/*
 * Reads one image, scales it to a square of side floor(size/√2), and writes iterations PNG files
 * of size×size, each showing that square turned about the centre on a white background. Arguments
 * are a source file, an output directory and optional flags; the code parses them, checks both
 * paths, loads and scales the image, then draws and saves each rotated copy in a loop.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Rotator {

	public static void main(String[] args) throws IOException {
		System.out.println("\nMROImageRotator by PixelSmith\n");

		// Exit codes are -3 for too few arguments, -1 for a missing or unreadable source file and
		// -2 for a bad output directory.
		if (args.length < 2) {
			System.out
					.println("please provide arguments: pathToOriginalFile pathToResultDirectory \n"
							+ "[optional:\n'-pPrefix' to add prefix to the names of the result files, \n"
							+ "'-sSize' to change the result images size to different than 256x256, eg -s512, \n"
							+ "'-c' to prevent transforming to grayscale, \n"
							+ "'-iNumber' to change number of iterations to different than 10, eg -i4] ");
			System.exit(-3);
		}

		String prefix = "";
		int size = 256;
		int iterations = 10;
		// Output is grayscale unless -c is given.
		int resultPictureType = BufferedImage.TYPE_BYTE_GRAY;
		// Every argument is scanned, the two paths included, and a later flag of the same letter
		// overrides an earlier one.
		if (args.length > 2) {
			for (String param : args) {
				if (param.startsWith("-p")) {
					prefix = param.substring(2);
					System.out.println("Additional file name prefix="+prefix+".");
				} else if (param.startsWith("-s")) {
					String sSize = param.substring(2);
					// A non-numeric value after -s or -i throws NumberFormatException and ends the
					// program.
					size = Integer.valueOf(sSize);
					System.out.println(String.format("Default size changed from 256x256 to %dx%d.", size, size));
				}
				else if(param.startsWith("-c")) {
					System.out.println("-c option found, the picture will have its original colors.");
					resultPictureType = BufferedImage.TYPE_INT_ARGB;
				}
				else if(param.startsWith("-i")) {
					String sI = param.substring(2);
					iterations = Integer.valueOf(sI);
					System.out.println("-i option found, number of iterations: "+iterations+".");
				}

			}
		}

		// Largest square that stays inside the result image at any rotation angle.
		int innerSize = (int) Math.floor(1.0 / Math.sqrt(2.0) * size);
		
		// With the default 256, innerSize is floor(181.02) = 181, whose diagonal of about 256 just
		// fits the result image.
		System.out
				.println(String
						.format("Result file size is going to be %dx%d, so the bordered image size has to be around 1/sqrt(2) times that, which is %dx%d.",
								size, size, innerSize, innerSize));

		String pathToOriginalFile = args[0];
		String pathToResultDirectory = args[1];

		File originalFile = new File(pathToOriginalFile);
		if (!originalFile.exists()) {
			System.out.println("File does not exist - "
					+ originalFile.getAbsolutePath());
			System.exit(-1);
		}
		File resultDirectory = new File(pathToResultDirectory);
		if (!resultDirectory.exists() || !resultDirectory.isDirectory()) {
			System.out
					.println("Directory does not exist or is not a directory - "
							+ resultDirectory.getAbsolutePath());
			System.exit(-2);
		}

		BufferedImage originalImage = ImageIO.read(originalFile);
		if (originalImage == null) {
			System.out.println("File is not an image in a supported format - "
					+ originalFile.getAbsolutePath());
			System.exit(-1);
		}
		Graphics2D originalImageGraphics = (Graphics2D) originalImage.getGraphics();

		BufferedImage imageToUse;
		Graphics2D imageToUseGraphics;
		// Scaling is skipped only on an exact match; otherwise width and height are scaled
		// separately, so a 400x300 source gets factors 0.4525 and 0.6033 and is stretched to a
		// square.
		if (originalImage.getHeight() == innerSize
				&& originalImage.getWidth() == innerSize) {
			System.out
					.println(String.format(
							"Discovered image size is %dx%d - there's no need to scale.",
							innerSize, innerSize));
			imageToUse = originalImage;
			imageToUseGraphics = originalImageGraphics;
		} else {
			System.out
					.println(String
							.format("Discovered image size (%dx%d) is not %dx%d - scaling.",
									originalImage.getWidth(), originalImage.getHeight(), innerSize, innerSize));
			imageToUse = new BufferedImage(innerSize, innerSize, BufferedImage.TYPE_INT_ARGB);
			imageToUseGraphics = (Graphics2D) imageToUse.getGraphics();
			AffineTransform tx = AffineTransform.getScaleInstance(((double) innerSize)
					/ originalImage.getWidth(),
					((double) innerSize) / originalImage.getHeight());

			imageToUseGraphics.drawRenderedImage(originalImage, tx);
		}

		int resultIterator = 0;
		// Image i is turned by i*360/iterations degrees, so exactly iterations images are written.
		while (resultIterator < iterations) {
			// With 10 iterations the angles are 0, 36, …, 324; with 0 or fewer no file is written.
			double angle = 360.0 * resultIterator / iterations;

			BufferedImage rotatedImage = new BufferedImage(size, size, resultPictureType);
			Graphics2D rotatedImageGraphics = (Graphics2D) rotatedImage.getGraphics();
			rotatedImageGraphics.setColor(Color.WHITE);
			// The white fill covers the corners that the rotated square leaves empty.
			rotatedImageGraphics.fillRect(0, 0, size, size); 

			// The transforms apply to the drawn image in reverse order: its centre is moved to the
			// origin, rotated, then moved to the centre of the result, using integer halves such
			// as 181/2 = 90.
			rotatedImageGraphics.translate(size / 2, size / 2);
			rotatedImageGraphics.rotate(Math.toRadians(angle));
			rotatedImageGraphics.translate(-innerSize / 2, -innerSize / 2);

			rotatedImageGraphics.drawImage(imageToUse, 0, 0, null);

			// Names are prefix plus index, so prefix "x" gives x0.png through x9.png.
			File resultFile = new File(resultDirectory.getAbsolutePath()
					+ File.separator + prefix + resultIterator + ".png");
			System.out.println("Saving: " + resultFile.getAbsolutePath());
			ImageIO.write(rotatedImage, "PNG", resultFile);

			resultIterator++;
		}

	}
}
