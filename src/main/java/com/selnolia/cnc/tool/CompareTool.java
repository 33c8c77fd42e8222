package com.selnolia.cnc.tool;

import android.content.pm.PackageManager;

import com.selnolia.cnc.bean.AppEntry;

import java.text.Collator;
import java.util.Comparator;

/**
 * The orders of the apps screen. Sort types: 0 = A-Z, 1 = Z-A (by label), 2 = by use count, the
 * most used first and equal counts A-Z. Any other type sorts A-Z.
 */
public class CompareTool {

    public static final int SORT_A_Z = 0;
    public static final int SORT_Z_A = 1;
    public static final int SORT_FREQUENCY = 2;

    private CompareTool() {
    }

    public static Comparator<AppEntry> getComparator(int sort, final PackageManager pm) {
        // Labels compare by the rules of the current language, ignoring case first, so "apple"
        // comes before "Banana". Each comparator has its own Collator, which is not shared between
        // threads.
        final Collator collator = Collator.getInstance();
        final Comparator<AppEntry> byLabel = new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                return collator.compare(label(a, pm), label(b, pm));
            }
        };
        switch (sort) {
            case SORT_Z_A:
                return new Comparator<AppEntry>() {
                    @Override
                    public int compare(AppEntry a, AppEntry b) {
                        return byLabel.compare(b, a);
                    }
                };
            case SORT_FREQUENCY:
                return new Comparator<AppEntry>() {
                    @Override
                    public int compare(AppEntry a, AppEntry b) {
                        int result = Integer.compare(b.getTimes(), a.getTimes());
                        return result != 0 ? result : byLabel.compare(a, b);
                    }
                };
            case SORT_A_Z:
            default:
                return byLabel;
        }
    }

    /**
     * The entry's label, or "" when it has none.
     */
    private static String label(AppEntry entry, PackageManager pm) {
        CharSequence name = entry.getName(pm);
        return name == null ? "" : name.toString();
    }
}
