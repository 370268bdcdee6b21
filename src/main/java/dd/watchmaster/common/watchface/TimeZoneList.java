/*
 * Builds, once, a list of the platform's region time zones in which no two share a US English long
 * standard-time name, sorted by raw UTC offset. The private constructor does all the work: it
 * sorts the IDs, drops aliases, keeps the first zone for each name and then orders the zones by
 * offset. The result is wrapped as unmodifiable and handed out unchanged by getTimeZones. The
 * nested holder class defers this work until the first getInstance call.
 */
package dd.watchmaster.common.watchface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The platform's region time zones, one per standard display name, ordered by offset, for the
 * dual-time custom.
 */
public class TimeZoneList {

    private static class InstanceHolder {
        /**
         * Created by the JVM's class initialization when getInstance first touches the holder, so
         * the constructor runs once.
         */
        private static TimeZoneList instance = new TimeZoneList();
    }

    public static TimeZoneList getInstance() {
        return InstanceHolder.instance;
    }

    private final List<TimeZoneWithDisplayNames> timeZones;

    private TimeZoneList() {
        ArrayList<TimeZoneWithDisplayNames> list = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        String[] ids = TimeZone.getAvailableIDs();
        // Sorting the IDs first means that when several zones share a name, the alphabetically
        // first ID is the one kept.
        Arrays.sort(ids);
        for (String id : ids) {
            // Region zones only ("Europe/Paris"), not aliases such as "EST" or "Etc/GMT+5".
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
                continue;
            }
            TimeZoneWithDisplayNames tz = new TimeZoneWithDisplayNames(TimeZone.getTimeZone(id));
            // HashSet.add returns false for a name already seen, so later zones with the same
            // standard name are skipped.
            if (names.add(tz.getStandardDisplayName())) {
                list.add(tz);
            }
        }
        // Collections.sort is stable, so zones with equal raw offsets keep their alphabetical ID
        // order; the raw offset ignores daylight saving.
        Collections.sort(list, new Comparator<TimeZoneWithDisplayNames>() {
            @Override
            public int compare(TimeZoneWithDisplayNames a, TimeZoneWithDisplayNames b) {
                return Integer.compare(a.getTimeZone().getRawOffset(), b.getTimeZone().getRawOffset());
            }
        });
        timeZones = Collections.unmodifiableList(list);
    }

    public List<TimeZoneWithDisplayNames> getTimeZones() {
        return timeZones;
    }

    public static class TimeZoneWithDisplayNames {
        private final TimeZone timeZone;
        private final String standardDisplayName;

        TimeZoneWithDisplayNames(TimeZone timeZone) {
            this.timeZone = timeZone;
            // The name is fixed to the standard-time form (false) in Locale.US, so deduplication
            // does not depend on the device language or the season.
            this.standardDisplayName = timeZone.getDisplayName(false, TimeZone.LONG, Locale.US);
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }

        public String getStandardDisplayName() {
            return standardDisplayName;
        }
    }
}
