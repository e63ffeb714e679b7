/*
 * Declares the view-model component type, joining Hilt's ViewModelComponent with its view-model
 * factories entry point; ViewModelImpl implements it.
 */
package br.com.dalmevio.android;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class DalmevioViewModelComponent implements
        ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        GeneratedComponent
{

}
