/*
 * Orders camera sizes by width plus height, so 1280x720 (sum 2000) sorts before 1920x1080 (sum
 * 3000); equal sums count as equal.
 */
package com.zenmerex.fastcam;

import android.hardware.Camera;

import java.util.Comparator;

public class SizeComparator implements Comparator<Camera.Size>
{

    @Override
    public int compare(Camera.Size a, Camera.Size b)
    {
        return compareSizes(a, b);
    }

    public int compareSizes(Camera.Size size1, Camera.Size size2)
    {

        int sum1 = size1.width + size1.height;
        int sum2 = size2.width + size2.height;

        return sum1 - sum2;
    }

}
