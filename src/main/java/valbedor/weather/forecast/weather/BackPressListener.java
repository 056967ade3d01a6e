package valbedor.weather.forecast.weather;

import android.support.v4.app.FragmentManager;

import valbedor.weather.forecast.fragments.BaseFragment;

public class BackPressListener implements OnBackPressListener {
    private BaseFragment parentFragment;

    public BackPressListener(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Returns true only when the child back stack holds more than one entry. The last remaining
     * child is never popped here, so the host handles back.
     */
    @Override
    public boolean onBackPressed() {
        boolean isConsume = false;

        if (parentFragment != null) {
            // number of entries in the child back stack
            int sizeStack = parentFragment.getChildFragmentManager().getBackStackEntryCount();
            if (sizeStack > 1) {
                FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();

                // Expects the top child at index sizeStack - 1 of getFragments() to implement
                // OnBackPressListener. Otherwise the cast throws.
                OnBackPressListener childFragment = (OnBackPressListener) childFragmentManager.getFragments().get(sizeStack - 1);
                // if child.onBackPressed return false => This child will not consume pressback event, we will pop it
                if (!childFragment.onBackPressed()) {
                    childFragmentManager.popBackStackImmediate();
                    childFragmentManager.executePendingTransactions();
                }

                // consume pressback event
                isConsume = true;
            }
        }

        return isConsume;
    }
}
