// Stand-in for cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager, which no package
// registry here serves: a support-v4 ViewPager that, once startAutoScroll is called, turns to the
// next page every interval (back to the first after the last) until stopAutoScroll.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Touch never pauses the turning here; the library's pager stops scrolling on touch by default.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final long DEFAULT_INTERVAL = 1500;

    private long m_Interval = DEFAULT_INTERVAL;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    private final Runnable m_Turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1)
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            m_Handler.postDelayed(this, m_Interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        m_Interval = interval;
    }

    public void startAutoScroll() {
        m_Handler.removeCallbacks(m_Turn);
        m_Handler.postDelayed(m_Turn, m_Interval);
    }

    public void stopAutoScroll() {
        m_Handler.removeCallbacks(m_Turn);
    }
}
