/*
 * Declares the singleton component type: DalmevioInjector plus Hilt's entry point for building
 * activity-retained components, both supplied by DalmevioComponentImpl.
 */
package br.com.dalmevio.android;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class DalmevioSingletonComponent implements
        DalmevioInjector,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        GeneratedComponent
{

}
