/*
 * Lets the user browse products in two levels, first a list of categories and then the products of
 * a chosen category, with a keyword search that can be narrowed to the current category. One
 * ListView serves both levels: each load replaces the adapter and the item-click listener, so a
 * category tap loads that category's products and a product tap opens ProductDetailActivity with
 * the product's id. The pagePos string records which level is on screen, and both the on-screen
 * back button and the hardware back key use it to step up one level. Lists are installed in
 * AsyncTask onPostExecute methods on the UI thread; CategoryTask and GetProductAsynctask only hand
 * their arguments through, while GetProductsByNameTask runs the name lookup in the background. The
 * category field holds the category last chosen, or is empty for a search over all products.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.wml.R;
import com.evlelor.wml.models.Product;
import com.evlelor.wml.services.ProductServices;
import com.evlelor.wml.utils.CustomDialogFragment;

import java.util.ArrayList;

public class ProductActivity extends Activity {
	/**
	 * Source of categories and products, created in onCreate with the application context.
	 */
	ProductServices prodServices;
	private ListView lst;	
	/**
	 * Replaced on every load. The item click listeners read whichever adapter was set last, so it
	 * must match what lst is showing.
	 */
	private BaseAdapter adapter;
	/**
	 * Rebuilt on each regenerateData call to collect the matching products.
	 */
	private ArrayList<Product> listview_arraylist;
	private ArrayList<String> listview_arraylist_string;
	private EditText searchingText;
	EditText searchET;
	ImageButton btnSearch;
	private Spinner spinner1;
    
    /**
     * Keyword read from searchET when search is tapped; GetProductsByNameTask reads this field in
     * the background, so a new click before it runs would change the keyword it uses.
     */
    String titleSearch;
    /**
     * Which level is on screen: "cat" for categories, "prod" for a category's products or for
     * results of a search over all products, and "prod_search" for results of a search inside a
     * category. It starts at "cat" because onCreate loads the categories.
     */
    String pagePos="cat";
    /**
     * Set when a category row is tapped and kept while its products and any search inside it are
     * shown; it is cleared before a search started from the category list.
     */
    String category="";
	
	public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        
        // Keeps the soft keyboard closed when the screen opens, even though the search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        prodServices = new ProductServices(getApplicationContext());
                
		// list product
   		lst=(ListView)this.findViewById(R.id.listProducts);   		
        // With item focus off, taps on a row go to the list's item click listener rather than to
        // focusable views inside the row.
        lst.setItemsCanFocus(false);        
        
        searchET = (EditText) findViewById(R.id.sortText);
        
        // search
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
			public void onClick(View v) {
                titleSearch = searchET.getText().toString();
                // An empty keyword opens a one-button dialog asking for a specific keyword, and no
                // search is started.
                if(titleSearch.length()<1){
                	CustomDialogFragment customDialog = new CustomDialogFragment();
					customDialog.message = getString(R.string.dialog_spesific_keyword);
					customDialog.button =1;
					customDialog.textButtonPos = getString(R.string.ok);		
					customDialog.show(getFragmentManager(), getString(R.string.tag_spesific_search_jnl));
                }
                else{
                	// A search from a category's products or from its search results stays in
                	// that category.
                	if(pagePos=="prod" || pagePos=="prod_search"){                      
                        GetProductsByNameTask getProductByName = new GetProductsByNameTask();
                        getProductByName.execute();
                	}
                	else{
                		// From the category list the search spans all products; the empty category
                		// also makes onPostExecute set pagePos to "prod", so back returns to the
                		// categories.
                		category = "";
                		GetProductsByNameTask getProductByName = new GetProductsByNameTask();
                        getProductByName.execute();
                	}
                	
                }
            }
        });
        
        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnBack);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
			public void onClick(View v) {
            	// Back at the category level closes the activity; at "prod" the categories are
            	// reloaded; at "prod_search" the full product list of the searched category is
            	// shown again. pagePos is updated right after the load is started, since the tasks
            	// do not set it.
            	if(pagePos.equals("cat")){
    				finish();
    				pagePos="";
    			}else if(pagePos.equals("prod")){    				
    				// The categories are read on the UI thread and CategoryTask only shows them.
    				String[] category = prodServices.getCategories();            		
            		CategoryTask async = new CategoryTask();
            		async.execute(category);
            		pagePos = "cat";
    			}else if(pagePos == "prod_search"){
    				// category still holds the category the search was run in, so this returns to
    				// that category's full list.
    				Product[] ps = prodServices.getProductsByCategory(category);
            		showData(ps);  
            		pagePos="prod";
    			}            
            }
        });
		
		// show categories
		String[] category = prodServices.getCategories();            		
		// The first load shows categories, matching the starting value of pagePos.
		CategoryTask async = new CategoryTask();
		async.execute(category);
        
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps up one level, as the back button does.
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
    			if(pagePos.equals("cat")){
    				finish();
    				pagePos = "";
    			}else if(pagePos.equals("prod")){    				
    				String[] category = prodServices.getCategories();            		
            		CategoryTask async = new CategoryTask();
            		async.execute(category);
            		pagePos = "cat";
    			}else if(pagePos.equals("prod_search")){
    				Product[] ps = prodServices.getProductsByCategory(category);
            		showData(ps);
            		pagePos="prod";
    			}
    			// The back key is consumed at every level, so the default handling never closes
    			// the activity; it closes only through finish() at the category level.
    			return true;	
         }
        return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Runs a name search behind a progress dialog and shows the result; a new instance is made for
     * each search because an AsyncTask can be executed only once.
     */
    private class GetProductsByNameTask extends AsyncTask<String, Void, Boolean>{
   	    /**
   	     * The dialog belongs to this task instance and is shown over the activity.
   	     */
   	    private ProgressDialog Asycdialog = new ProgressDialog(ProductActivity.this);	
   	    private Product[] ps;
   	 
   	    @Override   
   	    protected void onPreExecute() {   
   	        if(Asycdialog.isShowing()){
   	        	Asycdialog.dismiss();
   	        }   	        
   	        Asycdialog.setTitle(getString(R.string.dialog_processing_header));
   	        Asycdialog.setMessage(getString(R.string.dialog_processing_header));
   	        // A non-cancelable dialog keeps the back key from dismissing it while the lookup runs.
   	        Asycdialog.setCancelable(false);
   	        Asycdialog.setIndeterminate(true);
   	        Asycdialog.show();   	        
   	    }
   	    
   	    @Override
   	    protected Boolean doInBackground(String... params) {
   	    	// The lookup runs here, off the UI thread. It uses the category captured at click time;
   	    	// empty searches all products.
   	    	ps = prodServices.getProductsByName(titleSearch, category);
   	    	// The products reach onPostExecute through the ps field, not through the return value,
   	    	// which onPostExecute does not use.
   	    	return null;
   	    }   
   	    
   	    @Override
   	    protected void onPostExecute(Boolean v) {
   	    	if(Asycdialog.isShowing()){
   	    		Asycdialog.dismiss();
   	        }   	    	
   	    	
            // showData starts another task that installs the product adapter and its click
            // listener.
            showData(ps);
            // With no category the results came from all products, so back goes to the categories;
            // otherwise back goes to that category's product list.
            if(category==""){
            	pagePos="prod";
            }
            else{
            	pagePos="prod_search";
            }            
            // The search box is cleared once the results are on screen.
            searchET.setText("");
   	    }
    }
    
    /**
     * doInBackground hands the array through unchanged; the real work is in onPostExecute, which
     * runs on the UI thread and wires the list to the products.
     */
    private class GetProductAsynctask extends AsyncTask<Product, String, Product[]> {
		@Override
		protected Product[] doInBackground(Product... prod) {
			return prod;
		}
		
		@Override
		protected void onPostExecute(Product[] productData) { 
	    	// With a null array the adapter field keeps its previous value, and that adapter is
	    	// set on the list again.
	    	if(productData != null){
	    		adapter = new ProductListAdapter(productData);
	    	}   		
			
			lst.setAdapter(adapter);
			
			AdapterView.OnItemClickListener oclEditable = new AdapterView.OnItemClickListener() {
				  @Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println(id);
						// The adapter is read when the row is tapped, so it is the one the list
						// shows at that moment; its product's id goes to ProductDetailActivity as
						// the "id_product" extra.
						Product productData = (Product)adapter.getItem(position);
						Intent intent = new Intent(getBaseContext(), ProductDetailActivity.class);
						intent.putExtra("id_product", productData.id);
						startActivity(intent);
					}
			  };

			  lst.setOnItemClickListener(oclEditable);   		
		}    
	}
    
    /**
     * Shows the given product array in its order; the row id is the product's own id. Rows come
     * from template_product and are recycled through a ViewHolder kept in each row's tag.
     */
    private class ProductListAdapter extends BaseAdapter implements View.OnFocusChangeListener {
    	private final Product[] product;
    	public ArrayList<ListItem> myItems = new ArrayList<ListItem>();
    	public ProductListAdapter(Product... prodData) {    		
    		this.product = prodData;    		
    	}

    	@Override
    	public int getCount() {
    		return product.length;
    	}


    	@Override
    	public Object getItem(int index) {
    		return product[index];
    	}

    	@Override
    	public long getItemId(int index) {
    		return product[index].id;
    	}

    	private class ListItem {
    	    public String caption;    	    
    	}
    	
    	private ViewGroup getViewGroup(View reuse, ViewGroup parent) {
    	    ViewGroup item;
    	    // for sake of performance, reuse existing views if possible
    	    if (reuse instanceof ViewGroup) {
    	      item = (ViewGroup) reuse;
    	    } else {
    	      Context context = parent.getContext();
    	      item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.template_product, null);      
    	    }
    	    return item;
    	  }
    	
    	@Override
    	public View getView(int index, View convertView, ViewGroup parent) {
    		View v = null;
    		View returningView = null;

    		final Product productData = product[index];

    		try {
                // A new row is inflated and given a ViewHolder only when there is no recycled
                // view; a recycled row already carries its holder, so findViewById runs once per
                // row.
                if (convertView == null) {
                    // inflate the list item layout
                    LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = layoutInflater.inflate(R.layout.template_product, null);                        
                    // initialize the view holder
                    final ViewHolder viewHolder = new ViewHolder();
                    viewHolder.ProductName = (TextView) v.findViewById(R.id.product_name);
                    viewHolder.Komposisi = (TextView) v.findViewById(R.id.product_composition);
                    v.setTag(viewHolder);                                     
                    returningView = v;
                } else {
                    returningView = convertView;
                }

                final ViewHolder holder = (ViewHolder) returningView.getTag();

                // The name is shown in upper case and the composition as stored.
                holder.ProductName.setText(productData.ProductName.toUpperCase());
                holder.Komposisi.setText(productData.Komposisi);             
                
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;

            } catch (Exception e) {
                e.printStackTrace();
            }
    		
    		return returningView;
    	}

    	/**
    	 * getView fills only ProductName and Komposisi.
    	 */
    	private class ViewHolder {
    		public TextView ProductName;
    	    public TextView DVLProductCode;
    	    public TextView APLProductCode;
    	    public TextView IndikasiProductList;
    	    public TextView Sediaan;
    	    public TextView Category;
    	    public TextView SubCategory;
    	    public TextView Segment;
    	    public TextView FotoName;
    	    public TextView IndikasiKemasan;
    	    public TextView Komposisi;
    	    public TextView ProdukSerupa;
        }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
    	}    	
    
    /**
     * Shows the products whose names contain the text of searchingText, ignoring case. Names
     * shorter than the text are skipped before the contains check; for example the text "ami"
     * keeps "Amino" (5 ≥ 3, "amino" contains "ami") and skips "Am".
     */
    public void regenerateData(){
		Product[] product = prodServices.getProducts();
		
        int textlength = searchingText.getText().length();
        listview_arraylist = new ArrayList<Product>();             
        
        for (int i = 0; i < product.length; i++){
            if (textlength <= product[i].ProductName.length()){               	
            	if (product[i].ProductName.toLowerCase().contains(searchingText.getText().toString().toLowerCase())){
                    listview_arraylist.add(product[i]);
                }
            }
        }
        
        // The matches are copied in order into an array because showData takes Product[].
        Product[] array_sort = new Product[listview_arraylist.size()];
        for(int i=0; i < listview_arraylist.size(); i++){
        	array_sort[i] = listview_arraylist.get(i);
        }
        
        showData(array_sort);   
	}
    
    /**
     * Filters the category names the same way as regenerateData and shows the matches through
     * CategoryTask; pagePos is not changed.
     */
    public void regenerateDataCategory(){        		
		String[] category = prodServices.getCategories();
		
        int textlength = searchingText.getText().length();
        listview_arraylist_string = new ArrayList<String>();             
        
        for (int i = 0; i < category.length; i++){
            if (textlength <= category[i].length()){               	
            	if (category[i].toLowerCase().contains(searchingText.getText().toString().toLowerCase())){
            		listview_arraylist_string.add(category[i]);
                }
            }
        }
        
        String[] array_sort = new String[listview_arraylist_string.size()];
        for(int i=0; i < listview_arraylist_string.size(); i++){
        	array_sort[i] = listview_arraylist_string.get(i);
        }
        
        CategoryTask async = new CategoryTask();
		async.execute(array_sort);   
	}
    
    /**
     * Shows category names behind a progress dialog; doInBackground hands them through, and
     * onPostExecute installs the category adapter and a listener that opens the tapped category.
     */
    private class CategoryTask extends AsyncTask<String, Void, String[]> {    	
    	private ProgressDialog Asycdialog = new ProgressDialog(ProductActivity.this);	
   	 
   	    @Override   
   	    protected void onPreExecute() {   
   	        if(Asycdialog.isShowing()){
   	        	Asycdialog.dismiss();
   	        }   	        
   	        Asycdialog.setTitle(getString(R.string.dialog_processing_header));
   	        Asycdialog.setMessage(getString(R.string.dialog_processing_header));
   	        Asycdialog.setCancelable(false);
   	        Asycdialog.setIndeterminate(true);
   	        Asycdialog.show();   	        
   	    }
		
		@Override
		protected String[] doInBackground(String... category_data) {				
			return category_data;
		}
		
		@Override
		protected void onPostExecute(final String[] data) {
			if(Asycdialog.isShowing()){
   	    		Asycdialog.dismiss();
   	        }   	    	
   	    	
			// After the adapter is replaced, the listener below reads category names from it.
			adapter = new CategoryListAdapter(data);
			lst.setAdapter(adapter);
			
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view,
	                    int position, long id) {
	            	try{
	            		// The chosen category is kept for back navigation from search results and
	            		// for a search started inside it.
	            		category = (String)adapter.getItem(position);
	            		
	            		// The products are read on the UI thread; showData then replaces the
	            		// category adapter with a product adapter.
	            		Product[] ps = prodServices.getProductsByCategory(category);
	            		showData(ps);  
	            		
	            		pagePos = "prod";

	            	}
	            	catch(Exception ex){
	            		ex.printStackTrace();
	            	}
	            }
	        });   		
		}    
	}
    
	/**
	 * Shows category names; names carry no id, so the row id is the position.
	 */
	private class CategoryListAdapter extends BaseAdapter implements View.OnFocusChangeListener {
    	private final String[] category;
    	public CategoryListAdapter(String... strData) {    		
    		this.category = strData;    		
    	}

    	@Override
    	public int getCount() {
    		return category.length;
    	}


    	@Override
    	public Object getItem(int index) {
    		return category[index];
    	}

    	@Override
    	public long getItemId(int index) {
    		return index;
    	}

    	private class ListItem {
    	    public String caption;    	    
    	}
    	
    	private ViewGroup getViewGroup(View reuse, ViewGroup parent) {
    	    ViewGroup item;
    	    // for sake of performance, reuse existing views if possible
    	    if (reuse instanceof ViewGroup) {
    	      item = (ViewGroup) reuse;
    	    } else {
    	      Context context = parent.getContext();
    	      item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.template_category, null);      
    	    }
    	    return item;
    	  }
    	
    	@Override
    	public View getView(int index, View convertView, ViewGroup parent) {
    		View v = null;
    		View returningView = null;

    		final String categoryData = category[index].toString();

    		try {
                if (convertView == null) {
                    // inflate the list item layout
                    LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = layoutInflater.inflate(R.layout.template_category, null);                        
                    // initialize the view holder
                    final ViewHolder viewHolder = new ViewHolder();
                    viewHolder.categoryName = (TextView) v.findViewById(R.id.category_name);                    
                    v.setTag(viewHolder);                                     
                    returningView = v;
                } else {
                    returningView = convertView;
                }

                final ViewHolder holder = (ViewHolder) returningView.getTag();
                holder.categoryName.setText(categoryData);
                
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;

            } catch (Exception e) {
                e.printStackTrace();
            }
    		
    		return returningView;
    	}

    	private class ViewHolder {
    		public TextView categoryName;
        }    	

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
    	}
    
    /**
     * Lists always go through GetProductAsynctask so that the adapter and its listener are set in
     * onPostExecute on the UI thread.
     */
    public void showData(Product[] array_list){    	
    	GetProductAsynctask getProduct = new GetProductAsynctask();
		getProduct.execute(array_list);   
    }
    
   
    /**
     * Shows msg briefly as a short toast.
     */
    void showToast(CharSequence msg){
    	Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    	toast.show();
    }	
    
   

}
