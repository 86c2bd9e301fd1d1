/*
 * Builds the home ViewPager's pages: page 0 is a HomeFirstChildFragment2 carrying the title given
 * to the constructor, and each later page is a HomeOtherChildFragment for one TypeBean, in the
 * order added. Page titles follow the same mapping, so the pager has one more page than there are
 * types.
 */
package app.ui.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.mahua.vod.bean.TypeBean;
import cn.mahua.vod.ui.home.HomeFirstChildFragment2;
import cn.mahua.vod.ui.home.HomeOtherChildFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment pager adapter that manages multiple fragments.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Only appended to by addFragments and never shrunk, so positions already shown keep pointing
     * at the same type.
     */
    private List<TypeBean> types;
    private String title;

    public HomePagerAdapter(FragmentManager fm, @NonNull String title) {
        super(fm);
        types = new ArrayList<>();
        this.title=title;
    }

    /**
     * Null or empty input is ignored without a refresh; other entries are appended as given,
     * duplicates included.
     */
    public void addFragments(List<? extends TypeBean> typeBeans) {
        if (typeBeans != null && typeBeans.size() > 0) {
            types.addAll(typeBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The extra page is the fixed first one; e.g. 3 types give 4 pages.
        return types.size()+1;
    }

    @Override
    public Fragment getItem(int position) {
        // Later positions are shifted by one into types: position 2 uses types.get(1), while
        // newInstance still receives 2 as its position.
        if(position==0) return HomeFirstChildFragment2.newInstance(position,title);
        else return HomeOtherChildFragment.newInstance(position, types.get(position-1));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same shift as getItem, so each tab label matches its page's type.
        if(position==0) return title;
        return types.get(position-1).getTypeName();
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2fbda));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56d9974a));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x1562b991));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
