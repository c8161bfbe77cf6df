package com.fenneno;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.fenneno.util.FennenoServer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MyAdapter2 extends ArrayAdapter to define a custom layout for the list items
 */
class MyAdapter2 extends ArrayAdapter<HashMap<String, String>> {

    private ArrayList<HashMap<String,String>> mydata;
    private Context context;
    private ArrayList<WorldPopulation> products;

    /**
     * context is kept to inflate rows and show toasts; products holds the known barcodes checked
     * before any upload.
     */
    public MyAdapter2(@NonNull Barcode context,
					  @LayoutRes int resource,
					  @NonNull ArrayList<HashMap<String,String>> mydata, ArrayList<WorldPopulation> products) {
        super(context, resource,mydata);
        this.context=context;
        this.mydata=mydata;
        this.products=products;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // One-element arrays let the listener store values that the upload Runnable reads later.
        final String[] itemId = {""};
        final String[] barcode = {""};
        MyViewHolder1 holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.barcode, parent, false);
            holder= new MyViewHolder1(convertView);
            convertView.setTag(holder);

        } else {
            // Recycled rows reuse their holder. The click listener is replaced on every bind, so
            // it always refers to the current position.
            holder = (MyViewHolder1) convertView.getTag();
        }

		final MyViewHolder1 finalHolder = holder;

		finalHolder.getBarcode().setText(mydata.get(position).get("barcode"));
		finalHolder.getItemId().setText(mydata.get(position).get("item_id"));
		finalHolder.getItemName().setText(mydata.get(position).get("item_name"));
                
		        	
		        finalHolder.getSubmitButton().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String barcodeNo=finalHolder.getBarcode().getText().toString();
						barcode[0] =barcodeNo;


						// Only the length is checked: exactly 11 characters are required, and
						// "12345678901" passes.
						if(barcodeNo.equals("") || barcodeNo.length()!=11 ){


							Toast.makeText(context, "Please enter a 11 Digit Barcode", Toast.LENGTH_SHORT).show();
						}
						else {

							final String categoryId=mydata.get(position).get("item_id");
							itemId[0] =categoryId;
							Boolean match=false;
							// With products null, nothing is sent. The search stops at the first
							// matching barcode. A match on the same category shows a toast; a
							// match on another category sends nothing and shows nothing.
							if(products != null) {
								for(int i=0; i<products.size();i++){
									if(products.get(i).getBarcode().equals(barcodeNo)){
										match=true;
										if(products.get(i).getCategoryId().equals(categoryId))
										{
											Toast.makeText(context, "This is same barcode for this item", Toast.LENGTH_SHORT).show();
										}
										break;
									}
								}

								if(!match)
								{
									try {
										// The server call runs off the UI thread; a call that
										// throws says so in a toast.
										Thread t=new Thread(null,updateBarcodeToserver,"");

										t.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}


					}

					Runnable updateBarcodeToserver=new Runnable() {

						@Override
						public void run() {
							try{
								FennenoServer gs=new FennenoServer();
								gs.barcodeUpdate(barcode[0] ,itemId[0] );
							}catch (Exception e) {
								e.printStackTrace();
								((Barcode) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "Barcode not updated. Try later.", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					};
				});


		
        return convertView;
    }

}
