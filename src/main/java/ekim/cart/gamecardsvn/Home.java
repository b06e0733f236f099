package ekim.cart.gamecardsvn;

import androidx.appcompat.app.AppCompatActivity;

/** SKELETON: to be written (issue 3). */
public class Home extends AppCompatActivity {
    public void resetAnimationText() {
    }
}
