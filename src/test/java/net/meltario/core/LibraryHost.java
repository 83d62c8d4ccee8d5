package net.meltario.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;
import net.meltario.core.databaseManagment.CoreDuplicationChecker;
import net.meltario.core.databaseManagment.CoreEntryValidator;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreErrorLogManager;

/**
 * What a caller's app sets up before it uses the FLEXS library packages: the error log, the thread
 * pool, the event database (as CoreAppModel builds it) and a CoreActivity for their dialogs.
 */
public final class LibraryHost {

    /** A caller's screen; the library dialogs take a CoreActivity. */
    public static class Screen extends CoreActivity {
    }

    private LibraryHost() {
    }

    public static Context start() {
        Context context = RuntimeEnvironment.getApplication();
        CoreErrorLogger.construct(new CoreErrorLogManager(context));
        CoreThreadPool.init(6);
        return context;
    }

    public static Screen screen() {
        start();
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    public static CoreDatabase database(List<CoreDatabaseEventDecorator> decorators, CoreEntryValidator... validators) {
        Context context = start();
        List<CoreEntryValidator> chain = new ArrayList<>(Arrays.asList(validators));
        chain.add(new CoreDuplicationChecker());
        CoreDatabase.construct(context, new CoreCustomerSettingsManager(context), decorators, chain, null, null);
        return CoreDatabase.getInstance();
    }
}
