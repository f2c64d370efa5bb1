package e.a.a;

import android.content.Context;
import android.util.Log;

import com.evnelia.sharer.util.IGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Each call goes to the single IGlideModule built in the constructor, so that module receives
 * every context, builder and registry passed here.
 */
final class b extends a {

    private final IGlideModule glideModule;

    b() {
        glideModule = new IGlideModule();
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.evnelia.sharer.util.IGlideModule");
        }
    }

    @Override
    public void a(Context context, f_2 builder) {
        glideModule.a(context, builder);
    }

    @Override
    public Set<Class<?>> b() {
        // Always an empty set, so no classes are reported.
        return Collections.emptySet();
    }

    @Override
    public void a(Context context, e_2 glide, j_2 registry) {
        glideModule.a(context, glide, registry);
    }

    @Override
    c_2 c() {
        return new c_2();
    }

    @Override
    public boolean a() {
        return glideModule.a();
    }
}
