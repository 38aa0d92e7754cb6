// Runs Jetifier (com.android.tools.build.jetifier, the real package) over one AAR that is built on the old support
// library, so that its android.support references become AndroidX. Usage: java -cp <class path> Jetify.java in.aar out.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
