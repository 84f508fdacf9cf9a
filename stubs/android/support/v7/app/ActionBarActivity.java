// Stand-in for the support library's older activity base (android.support.v7.app.ActionBarActivity), an
// AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
