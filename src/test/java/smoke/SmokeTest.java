package smoke;
import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void resources() {
        assertEquals("BelShare", RuntimeEnvironment.getApplication().getString(com.peldedor.belshare.R.string.app_name));
        new android.support.v7.widget.Toolbar(RuntimeEnvironment.getApplication());
    }
}
