package com.bitmovin.player.services.ads;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AdOffsetParser {
    private static final int[] unitsInSeconds = {1, 60, 60 * 60, 60 * 60 * 24};
    private static final Logger logger = LoggerFactory.getLogger(AdOffsetParser.class);

    private AdOffsetParser() {
        //EMPTY
    }

    /**
     * Convert an ad position to a time index by using the duration of the video
     *
     * @param text     The ad position that should be parsed
     * @param duration The duration of the video in seconds
     * @return The time index in seconds
     */
    public static double parseOffset(String text, double duration) {
        if (text == null) {
            logger.debug("the text was null and was converted to 0");
            return 0;
        }

        // Accepts "pre", "post", percentages such as "25%" or "12.5%", and times like "90", "1:30"
        // or "1:02:03.5". Anything else gives 0, the same as a preroll.
        Pattern pattern = Pattern.compile("pre|post|[0-9]+(\\.[0-9]+)?%|([0-9]+:)?([0-9]+:)?[0-9]+(\\.[0-9]+)?",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        if (!matcher.matches()) {
            logger.debug("the format of the text is not supported for convertion to a time. return 0");
            return 0;
        }

        if (text.equalsIgnoreCase("post")) {
            return duration;
        }

        if (text.equalsIgnoreCase("pre")) {
            return 0;
        }

        // For example, "25%" with a 200s duration gives 50s.
        if (text.endsWith("%")) {
            double percentage = Double.parseDouble(text.substring(0, text.length() - 1));
            return duration * (percentage / 100);
        }

        String[] parts = text.split(":");
        double time = 0;


        // Parts are read from the right: "1:02:03" gives 3 + 2*60 + 1*3600 = 3723s. The pattern
        // allows three parts at most, so the days entry is never used.
        for (int i = 0; i < parts.length; i++) {
            double unitSeconds = unitsInSeconds[i];
            double partValue = Double.parseDouble(parts[parts.length - 1 - i]);
            time += unitSeconds * partValue;
        }

        return time;
    }
}
