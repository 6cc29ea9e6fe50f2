/*
 * Shows one product's details: reads the "id_product" int extra, loads that product from
 * ProductServices and fills the name, sediaan, composition and IndikasiKemasan text views, then
 * loads a picture from a file named after the product.
 */
package com.evlelor.wml.uis;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.wml.R;
import com.evlelor.wml.models.Product;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.ProductServices;

import java.io.File;

public class ProductDetailActivity extends Activity {
	
	ProductServices prodServices;
    TextView productName;
    TextView sediaan;
    TextView komposisi;
    TextView indikasi;
    ImageView productDisplay;
	
	public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        
        prodServices = new ProductServices(getApplicationContext());
        
        productName = (TextView) findViewById(R.id.productName);
        sediaan = (TextView) findViewById(R.id.sediaan);
        komposisi = (TextView) findViewById(R.id.komposisi);
        indikasi = (TextView) findViewById(R.id.indikasi);
        productDisplay = (ImageView) findViewById(R.id.productDisplay);
        
        // When the extra is missing the id is -1, and that value is passed to getProductsByID.
        int id_product = this.getIntent().getIntExtra("id_product", -1);
        
        Product data = prodServices.getProductsByID(id_product);
        
        productName.setText(data.ProductName);
        sediaan.setText(data.Sediaan);
        komposisi.setText(data.Komposisi);
        indikasi.setText(data.IndikasiKemasan);         
        
        // The file name joins the id, a semicolon and FotoName; for id 12 and FotoName "abc" it is
        // "12;abc.jpg" inside FOLDERPATH_PRODUCTFILES.
        String createfilepath = ApplicationSettings.FOLDERPATH_PRODUCTFILES + File.separator + data.id + ";" + data.FotoName + ".jpg";              
        
        // createFromPath returns null when the file cannot be decoded, and the ImageView then
        // shows no picture.
        Drawable bitmap = Drawable.createFromPath(createfilepath);        
        productDisplay.setImageDrawable(bitmap);
	}
    
    void showToast(CharSequence msg){
    	Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    	toast.show();
    }
}
