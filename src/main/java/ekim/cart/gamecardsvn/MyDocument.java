package ekim.cart.gamecardsvn;

import androidx.appcompat.app.AppCompatActivity;

/** SKELETON: to be written (issue 8). */
public class MyDocument extends AppCompatActivity {
}
