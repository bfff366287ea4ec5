/*
 * Builds CUEToneViewModel instances that share the Application of a given CUEDataViewModel and are
 * wired to its cue data at creation.
 */
package com.selrodor.live.viewmodel;

import androidx.annotation.Keep;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

@Keep
public class CUEViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    private final CUEDataViewModel mDataViewModel;

    @Keep
    public CUEViewModelFactory(CUEDataViewModel dataViewModel) {
        super(dataViewModel.getApplication());
        this.mDataViewModel = dataViewModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel.class yields a
        // CUEToneViewModel; any other class throws.
        if (modelClass.isAssignableFrom(CUEToneViewModel.class)) {
            //noinspection unchecked
            CUEToneViewModel model = new CUEToneViewModel(mDataViewModel.getApplication());
            model.setCueData(mDataViewModel.getCueData());
            return (T) model;
        }
        throw new IllegalArgumentException(
                "Can't create instance of " + modelClass.getName());
    }

}
