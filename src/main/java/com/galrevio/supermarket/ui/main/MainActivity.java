/*
 * Sets up the main screen: inflates its layout through data binding, finds the navigation
 * controller hosted in main_fragment and ties the bottom navigation bar to it, so tapping an item
 * navigates and the selected item follows the current destination.
 */
package com.galrevio.supermarket.ui.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivityMainBinding activityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Must come after setContentView, because the controller is found by looking up
        // main_fragment among the views that call inflated.
        NavController navController = Navigation.findNavController(this, R.id.main_fragment);
        NavigationUI.setupWithNavController(activityMainBinding.mainBottomNavigation, navController);
    }
}
