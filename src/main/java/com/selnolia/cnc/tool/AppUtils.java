/*
 * Static helpers for two jobs: slicing an AppEntry list into one page, and reading or writing
 * Android system properties. The property helpers reach android.os.SystemProperties through
 * reflection and only print failures.
 */
package com.selnolia.cnc.tool;

import com.selnolia.cnc.bean.AppEntry;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class AppUtils {
    /**
     * pageNum is 1-based and pageSize must be positive, since zero fails at the modulo. Example: 7
     * entries, pageSize 3 gives 3 pages; page 2 returns indices 3 to 6, page 3 returns index 6
     * only.
     */
    public static List<AppEntry> getAppPageList(List<AppEntry> list, Integer pageNum, Integer pageSize) {
        if (list == null || list.size() == 0) {//判断集合为空，返回空集合
            return Collections.emptyList();
        }
        Integer count = list.size();//计算集合中元素个数
        Integer pageCount = 0;//计算总页数的变量
        // Ceiling division, so a partial last page still counts as a page.
        if (count % pageSize == 0) {//判断元素个数与每页显示数是否能够整除
            pageCount = count / pageSize;//整除，则直接算出
        } else {
            pageCount = count / pageSize + 1;//不能整除，则加1算出
        }
        if (pageNum > pageCount) {//判断当前页是否已经大于总页数，如果是，则返回空集合
            return Collections.emptyList();
        }
        int fromIndex = 0;//开始索引
        int toIndex = 0;//结束索引

        // Only the last page clips toIndex to count, so subList never runs past the end.
        if (!pageNum.equals(pageCount)) {//判断是否为最后一页，如果不是则正常查询
            fromIndex = (pageNum - 1) * pageSize;
            toIndex = fromIndex + pageSize;
        } else {//如果是最后一页，则结束索引为集合个数
            fromIndex = (pageNum - 1) * pageSize;
            toIndex = count;
        }

        // subList is a view backed by the input list, so later changes to that list show through
        // the returned page.
        List<AppEntry> pageList = list.subList(fromIndex, toIndex);//截取集合
        if (pageList.isEmpty()) {//如过呈现的list为空，则返回空集合
            return Collections.emptyList();
        }
        return pageList;
    }

    /**
     * Calls the static SystemProperties.get(key, defVal); invoke ignores the receiver for a static
     * method.
     */
    public static String getProp(String key,String defVal){
        Class<?> spClz;
        String value = defVal;
        try {
            spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class,String.class);
            value = (String) method.invoke(spClz, key,defVal);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally yields defVal whenever the lookup throws, and swallows that
            // exception.
            return value;
        }
    }

    /**
     * Failures, such as missing permission to set the property, are printed and otherwise ignored.
     */
    public static void setProp(String key,String val){
        Class<?> spClz;
        try {
            spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("set", String.class,String.class);
            method.invoke(spClz, key,val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
