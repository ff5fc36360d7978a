package so.sunday.petdog.selectpic;

import java.util.ArrayList;
import java.util.List;

/**
 * The images chosen for the post being written: absolute local file paths, filled by the camera
 * (one added per shot) or the gallery (the whole selection) and read by the post screen.
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
}
