/*
 * Shows a list of shop items in an asymmetric grid, where each ListView position owns one row but
 * only some positions fill theirs. A group-start position fills its row with its own item and the
 * next one or two items, and the positions of those following items render a row with every slot
 * hidden. getView inflates and sizes the slot views once per recycled view, hides all slots, then
 * picks a three-across, two-across or single large layout from the position modulo 8 on tablets or
 * modulo 5 otherwise. Price text comes from getPriceForFilter, a plain currency-prefixed price, or
 * FantacyApplication.getPrice, depending on from and ShopFilter.pricelist. Each slot opens
 * DetailActivity with the whole list and that slot's index.
 */
package com.mivafen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.gimmegimme.DetailActivity;
import com.mivafen.app.gimmegimme.FantacyApplication;
import com.mivafen.app.gimmegimme.FragmentChangeActivity;
import com.mivafen.app.gimmegimme.R;
import com.mivafen.app.gimmegimme.ShopFilter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AsymmetricRowAdapter extends BaseAdapter {

    /**
     * One map per item; this class reads the keys item_url_main_350, item_title, price and size,
     * and the same list object is handed to DetailActivity on click.
     */
    ArrayList<HashMap<String, String>> Items;
    private Context mContext;
    ImageLoader homeImageLoader;
    Display display;
    /**
     * Compared case-insensitively with "filter" to choose filter-aware pricing, and forwarded as
     * the "from" extra by five of the six click handlers.
     */
    String from;
    /**
     * Pixel sizes derived once from the display width: for a 1080 px wide display, screenWeight =
     * 1080*49/100 = 529 (two-across squares), threeRowWidth = 34560/100 = 345 after integer
     * truncation (three-across squares), screenWidth = 1060 (large image width).
     */
    int screenWeight,threeRowWidth, screenWidth;
    /**
     * Chooses the layout cycle in getView: an 8-position pattern when true, a 5-position pattern
     * otherwise.
     */
    boolean tabletSize;

    /**
     * Stores only the context; the list, image loader, display sizes, from and tablet flag keep
     * their default values, while getCount and getView read them.
     */
    public AsymmetricRowAdapter(Context c) {
        mContext = c;
    }

    /**
     * The context is cast to Activity to reach its WindowManager, so passing any other Context
     * type throws ClassCastException here.
     */
    public AsymmetricRowAdapter(Context c,
                                ArrayList<HashMap<String, String>> items,String from) {
        mContext = c;
        Items = items;
        this.from=from;
        homeImageLoader = ImageLoader.getInstance();
        display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        screenWeight = (display.getWidth() * 49) / 100;
        threeRowWidth = (display.getWidth() * 32) / 100;
        screenWidth = display.getWidth()-20;
        tabletSize = mContext.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public int getCount() {
        // One row per item, including the positions whose rows getView leaves with every slot
        // hidden, so the list's row count matches the item count.
        return Items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; click handlers read Items directly by index instead of going through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by every getView call and reassigned at the start of each, so it refers to the row
     * currently being bound only for the duration of that call; the click handlers capture
     * position, not this field.
     */
    ViewHolder holder = null;

    /**
     * Six slot containers: zero, first and second hold the three-across small items, third and
     * fourth the two-across items, fifth the single large item, each with its own image, title and
     * price views.
     */
    private class ViewHolder {
        LinearLayout firstLayout, secondLayout,thirdLayout,fourthLayout, zeroLayout, fifthLayout;
        ImageView img0,img,image,imagee,imageView,largeImage;
        TextView title0,cost0,ttl,cost,title,costt,titlee,costtt,titleText,costText,largeTitle,largeCost;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Slot lookup and image sizing run only when a new view is inflated; a recycled view
        // already carries its sized images and tagged holder.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.shop_list_item, null);
            holder = new ViewHolder();
            holder.zeroLayout = (LinearLayout) convertView
                    .findViewById(R.id.zeroLay);
            holder.firstLayout = (LinearLayout) convertView.findViewById(R.id.firstLay);
            holder.secondLayout = (LinearLayout) convertView
                    .findViewById(R.id.secondLay);
            holder.thirdLayout = (LinearLayout) convertView.findViewById(R.id.thirdLay);
            holder.fourthLayout = (LinearLayout) convertView
                    .findViewById(R.id.fourthLay);
            holder.fifthLayout = (LinearLayout) convertView
                    .findViewById(R.id.fifthLay);
            holder.img0 = (ImageView) convertView
                    .findViewById(R.id.imageView0);
            holder.title0 = (TextView) convertView.findViewById(R.id.title0);
            holder.cost0 = (TextView) convertView.findViewById(R.id.price0);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.ttl = (TextView) convertView.findViewById(R.id.title);
            holder.cost = (TextView) convertView.findViewById(R.id.price);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.titletext);
            holder.costt = (TextView) convertView.findViewById(R.id.pricetext);
            holder.imagee = (ImageView) convertView
                    .findViewById(R.id.img);
            holder.titlee = (TextView) convertView.findViewById(R.id.titlee);
            holder.costtt = (TextView) convertView.findViewById(R.id.pricee);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imgg);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleee);
            holder.costText = (TextView) convertView.findViewById(R.id.priceee);
            holder.largeImage = (ImageView) convertView
                    .findViewById(R.id.largeimage);
            holder.largeTitle = (TextView) convertView.findViewById(R.id.largetitle);
            holder.largeCost = (TextView) convertView.findViewById(R.id.largeprice);
            // setLayoutParams replaces any layout params the images had from XML with fixed
            // squares: three at threeRowWidth, two at screenWeight, and the large image at
            // screenWidth by screenWidth-20 (1060 by 1040 on a 1080 px display).
            holder.img0.setLayoutParams(new RelativeLayout.LayoutParams(
                    threeRowWidth, threeRowWidth));
            holder.img
                    .setLayoutParams(new RelativeLayout.LayoutParams(threeRowWidth, threeRowWidth));
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
                    threeRowWidth,threeRowWidth));
            holder.imagee.setLayoutParams(new RelativeLayout.LayoutParams(screenWeight,screenWeight));
            holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWeight,screenWeight));
            holder.largeImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,screenWidth-20));

            // The tag is how the recycled-view branch below recovers the same holder without
            // searching the view tree again.
            convertView.setTag(holder);
        }

        else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Everything is hidden first because a recycled view may still show the slots of
            // whatever position it was last bound to; positions with no matching case stay fully
            // hidden.
            holder.zeroLayout.setVisibility(View.GONE);
            holder.firstLayout.setVisibility(View.GONE);
            holder.secondLayout.setVisibility(View.GONE);
            holder.thirdLayout.setVisibility(View.GONE);
            holder.fourthLayout.setVisibility(View.GONE);
            holder.fifthLayout.setVisibility(View.GONE);

            // Tablet cycle of 8: position 0 shows items 0, 1 and 2 three-across, position 3 shows
            // items 3, 4 and 5, position 6 shows items 6 and 7 two-across, and position 8 starts
            // the cycle again. Residues 1, 2, 4, 5 and 7 show nothing because their items already
            // appear in an earlier row.
            if (tabletSize) {
                switch (position % 8) {
                    case 0:
                        holder.zeroLayout.setVisibility(View.VISIBLE);
                        holder.firstLayout.setVisibility(View.VISIBLE);
                        holder.secondLayout.setVisibility(View.VISIBLE);
                        homeImageLoader.displayImage(Items.get(position).get("item_url_main_350"), holder.img0);
                        holder.title0.setText(Items.get(position).get("item_title"));
                        // Price source: with from equal to "filter" and a non-blank
                        // ShopFilter.pricelist the filter range decides; with "filter" but a blank
                        // pricelist the currency is joined to the raw price with one space; any
                        // other from uses FantacyApplication.getPrice.
                        if(from.equalsIgnoreCase("filter")) {
                            if (ShopFilter.pricelist.trim().length() != 0) {
                                holder.cost0.setText(getPriceForFilter(Items.get(position)));
                            } else {
                                holder.cost0.setText(FragmentChangeActivity.currency + " " + Items.get(position).get("price"));
                            }
                        }else{
                            holder.cost0.setText(FantacyApplication.getPrice(Items.get(position)));
                        }
                        // Near the end of the list position+1 may not exist; Items.get then throws
                        // IndexOutOfBoundsException, which is caught here to hide only that slot.
                        // For a tablet list of 7 items, position 6 shows item 6 and hides
                        // fourthLayout.
                        try {
                            homeImageLoader.displayImage(Items.get(position + 1).get("item_url_main_350"), holder.img);
                            holder.ttl.setText(Items.get(position + 1).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.cost.setText(getPriceForFilter(Items.get(position + 1)));
                                } else {
                                    holder.cost.setText(FragmentChangeActivity.currency + " " + Items.get(position + 1).get("price"));
                                }
                            }else{
                                holder.cost.setText(FantacyApplication.getPrice(Items.get(position + 1)));
                            }
                        } catch (Exception e) {
                            holder.firstLayout.setVisibility(View.GONE);
                        }

                        // Same end-of-list guard for the third item; with 5 items, position 3
                        // shows items 3 and 4 and hides secondLayout.
                        try {
                            homeImageLoader.displayImage(Items.get(position + 2).get("item_url_main_350"), holder.image);
                            holder.title.setText(Items.get(position + 2).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.costt.setText(getPriceForFilter(Items.get(position + 2)));
                                } else {
                                    holder.costt.setText(FragmentChangeActivity.currency + " " + Items.get(position + 2).get("price"));
                                }
                            }else{
                                holder.costt.setText(FantacyApplication.getPrice(Items.get(position + 2)));
                            }

                        } catch (Exception e) {
                            holder.secondLayout.setVisibility(View.GONE);
                        }
                        break;

                    // Identical to case 0, so positions 3, 4 and 5 share one three-across row.
                    case 3:
                        holder.zeroLayout.setVisibility(View.VISIBLE);
                        holder.firstLayout.setVisibility(View.VISIBLE);
                        holder.secondLayout.setVisibility(View.VISIBLE);
                        homeImageLoader.displayImage(Items.get(position).get("item_url_main_350"), holder.img0);
                        holder.title0.setText(Items.get(position).get("item_title"));
                        if(from.equalsIgnoreCase("filter")) {
                            if (ShopFilter.pricelist.trim().length() != 0) {
                                holder.cost0.setText(getPriceForFilter(Items.get(position)));
                            } else {
                                holder.cost0.setText(FragmentChangeActivity.currency + " " + Items.get(position).get("price"));
                            }
                        }else{
                            holder.cost0.setText(FantacyApplication.getPrice(Items.get(position)));
                        }
                        try {
                            homeImageLoader.displayImage(Items.get(position + 1).get("item_url_main_350"), holder.img);
                            holder.ttl.setText(Items.get(position + 1).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.cost.setText(getPriceForFilter(Items.get(position + 1)));
                                } else {
                                    holder.cost.setText(FragmentChangeActivity.currency + " " + Items.get(position + 1).get("price"));
                                }
                            }else{
                                holder.cost.setText(FantacyApplication.getPrice(Items.get(position + 1)));
                            }
                        } catch (Exception e) {
                            holder.firstLayout.setVisibility(View.GONE);
                        }

                        try {
                            homeImageLoader.displayImage(Items.get(position + 2).get("item_url_main_350"), holder.image);
                            holder.title.setText(Items.get(position + 2).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.costt.setText(getPriceForFilter(Items.get(position + 2)));
                                } else {
                                    holder.costt.setText(FragmentChangeActivity.currency + " " + Items.get(position + 2).get("price"));
                                }
                            }else{
                                holder.costt.setText(FantacyApplication.getPrice(Items.get(position + 2)));
                            }
                        } catch (Exception e) {
                            holder.secondLayout.setVisibility(View.GONE);
                        }
                        break;

                    // Two-across row for positions 6 and 7 of each tablet cycle, using the larger
                    // screenWeight squares.
                    case 6:
                        holder.thirdLayout.setVisibility(View.VISIBLE);
                        holder.fourthLayout.setVisibility(View.VISIBLE);
                        homeImageLoader.displayImage(Items.get(position).get("item_url_main_350"), holder.imagee);
                        holder.titlee.setText(Items.get(position).get("item_title"));
                        if(from.equalsIgnoreCase("filter")) {
                            if (ShopFilter.pricelist.trim().length() != 0) {
                                holder.costtt.setText(getPriceForFilter(Items.get(position)));
                            } else {
                                holder.costtt.setText(FragmentChangeActivity.currency + " " + Items.get(position).get("price"));
                            }
                        }else{
                            holder.costtt.setText(FantacyApplication.getPrice(Items.get(position)));
                        }
                        try {
                            homeImageLoader.displayImage(Items.get(position + 1).get("item_url_main_350"), holder.imageView);
                            holder.titleText.setText(Items.get(position + 1).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.costText.setText(getPriceForFilter(Items.get(position + 1)));
                                } else {
                                    holder.costText.setText(FragmentChangeActivity.currency + " " + Items.get(position + 1).get("price"));
                                }
                            }else{
                                holder.costText.setText(FantacyApplication.getPrice(Items.get(position + 1)));
                            }
                        } catch (Exception e) {
                            holder.fourthLayout.setVisibility(View.GONE);
                        }
                        break;
                }

            } else {
                // Phone cycle of 5: position 0 shows items 0 and 1 two-across, position 2 shows
                // items 2 and 3 two-across, and position 4 shows item 4 full width; residues 1 and
                // 3 show nothing.
                switch (position % 5) {

                    case 0:
                        holder.thirdLayout.setVisibility(View.VISIBLE);
                        holder.fourthLayout.setVisibility(View.VISIBLE);
                        homeImageLoader.displayImage(Items.get(position).get("item_url_main_350"), holder.imagee);
                        holder.titlee.setText(Items.get(position).get("item_title"));
                        if(from.equalsIgnoreCase("filter")) {
                            if (ShopFilter.pricelist.trim().length() != 0) {
                                holder.costtt.setText(getPriceForFilter(Items.get(position)));
                            } else {
                                holder.costtt.setText(FragmentChangeActivity.currency + " " + Items.get(position).get("price"));
                            }
                        }else{
                            holder.costtt.setText(FantacyApplication.getPrice(Items.get(position)));
                        }
                        try {
                            homeImageLoader.displayImage(Items.get(position + 1).get("item_url_main_350"), holder.imageView);
                            holder.titleText.setText(Items.get(position + 1).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.costText.setText(getPriceForFilter(Items.get(position + 1)));
                                } else {
                                    holder.costText.setText(FragmentChangeActivity.currency + " " + Items.get(position + 1).get("price"));
                                }
                            }else{
                                holder.costText.setText(FantacyApplication.getPrice(Items.get(position + 1)));
                            }
                        } catch (Exception e) {
                            holder.fourthLayout.setVisibility(View.GONE);
                        }
                        break;

                    // Same two-across binding as case 0, for the second pair of each 5-position
                    // cycle.
                    case 2:
                        holder.thirdLayout.setVisibility(View.VISIBLE);
                        holder.fourthLayout.setVisibility(View.VISIBLE);
                        homeImageLoader.displayImage(Items.get(position).get("item_url_main_350"), holder.imagee);
                        holder.titlee.setText(Items.get(position).get("item_title"));
                        if(from.equalsIgnoreCase("filter")) {
                            if (ShopFilter.pricelist.trim().length() != 0) {
                                holder.costtt.setText(getPriceForFilter(Items.get(position)));
                            } else {
                                holder.costtt.setText(FragmentChangeActivity.currency + " " + Items.get(position).get("price"));
                            }
                        }else{
                            holder.costtt.setText(FantacyApplication.getPrice(Items.get(position)));
                        }
                        try {
                            homeImageLoader.displayImage(Items.get(position + 1).get("item_url_main_350"), holder.imageView);
                            holder.titleText.setText(Items.get(position + 1).get("item_title"));
                            if(from.equalsIgnoreCase("filter")) {
                                if (ShopFilter.pricelist.trim().length() != 0) {
                                    holder.costText.setText(getPriceForFilter(Items.get(position + 1)));
                                } else {
                                    holder.costText.setText(FragmentChangeActivity.currency + " " + Items.get(position + 1).get("price"));
                                }
                            }else{
                                holder.costText.setText(FantacyApplication.getPrice(Items.get(position + 1)));
                            }
                        } catch (Exception e) {
                            holder.fourthLayout.setVisibility(View.GONE);
                        }
                        break;

                    // The large slot shows only its own item, so it needs no end-of-list guard.
                    case 4:
                        holder.fifthLayout.setVisibility(View.VISIBLE);
                        homeImageLoader.displayImage(Items.get(position).get("item_url_main_350"), holder.largeImage);
                        holder.largeTitle.setText(Items.get(position).get("item_title"));
                        if(from.equalsIgnoreCase("filter")) {
                            if (ShopFilter.pricelist.trim().length() != 0) {
                                holder.largeCost.setText(getPriceForFilter(Items.get(position)));
                            } else {
                                holder.largeCost.setText(FragmentChangeActivity.currency + " " + Items.get(position).get("price"));
                            }
                        }else{
                            holder.largeCost.setText(FantacyApplication.getPrice(Items.get(position)));
                        }
                        break;
                }
            }

            // Handlers are attached to all six slots on every bind, hidden ones included, and each
            // adds that slot's offset to the captured final position. On a tablet, tapping
            // secondLayout in the row for position 3 opens index 5.
            holder.zeroLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Skips opening details for an empty list; the index itself is not
                    // range-checked here.
                    if(Items.size()>0) {
                        Intent i = new Intent(mContext, DetailActivity.class);
                        // The whole list goes into the intent as a Serializable, and the index
                        // tells DetailActivity which entry was tapped.
                        i.putExtra("data", Items);
                        i.putExtra("position", position);
                        i.putExtra("from",from);
                        mContext.startActivity(i);
                    }
                }
            });
            holder.firstLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    if(Items.size()>0) {
                        Intent i = new Intent(mContext, DetailActivity.class);
                        i.putExtra("data", Items);
                        i.putExtra("position", position+1);
                        i.putExtra("from",from);
                        mContext.startActivity(i);
                    }
                }
            });
            holder.secondLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(Items.size()>0) {
                        Intent i = new Intent(mContext, DetailActivity.class);
                        i.putExtra("data", Items);
                        i.putExtra("position", position + 2);
                        i.putExtra("from", from);
                        mContext.startActivity(i);
                    }
                }
            });
            holder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(Items.size()>0) {
                        Intent i = new Intent(mContext, DetailActivity.class);
                        i.putExtra("data", Items);
                        i.putExtra("position", position);
                        i.putExtra("from", from);
                        mContext.startActivity(i);
                    }
                }
            });
            holder.fourthLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(Items.size()>0) {
                        Intent i = new Intent(mContext, DetailActivity.class);
                        i.putExtra("data", Items);
                        i.putExtra("position", position + 1);
                        // This slot sends the literal "shop" as the from extra, unlike the other
                        // five, which send the adapter's from value.
                        i.putExtra("from", "shop");
                        mContext.startActivity(i);
                    }
                }
            });
            holder.fifthLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(Items.size()>0) {
                        Intent i = new Intent(mContext, DetailActivity.class);
                        i.putExtra("data", Items);
                        i.putExtra("position", position);
                        i.putExtra("from", from);
                        mContext.startActivity(i);
                    }
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds the displayed price for the filter screen by finding the first size price that falls
     * within the selected price range.
     */
    private String getPriceForFilter(HashMap<String,String> item){
        // The pricelist is split on "-" into a lower and an upper bound; each bound has the
        // currency string removed before parseInt, so both must then be plain integers.
        String[] prices = ShopFilter.pricelist.split("-");
        ArrayList<HashMap<String, String>> size = new ArrayList<>();
        // The item must have a "size" entry, since a null value here throws before the
        // empty-string check; an empty string means no sizes.
        if (!item.get("size").equals(""))
            size.addAll(FantacyApplication.getSize(item.get("size")));
        String price = "";
        // Scans sizes in order and takes the first price within the inclusive range. For bounds 10
        // and 50 with size prices 5, 20 and 40, 20 is chosen; if no size matches, price stays
        // empty and the result is the currency followed by one space.
        if (size.size()!=0){
            for (int i=0;i<size.size();i++){
                if (Integer.parseInt(size.get(i).get("price"))>=Integer.parseInt(prices[0].replace(FragmentChangeActivity.currency,""))&&Integer.parseInt(size.get(i).get("price"))<=Integer.parseInt(prices[1].replace(FragmentChangeActivity.currency,""))){
                    price = size.get(i).get("price");
                    break;
                }
            }
        }else {
            // Items without sizes show their own price, whether or not it lies within the range.
            price = item.get("price");
        }
        return FragmentChangeActivity.currency + " " + price;
    }
}
