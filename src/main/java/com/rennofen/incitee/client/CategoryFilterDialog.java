package com.rennofen.incitee.client;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.rennofen.incitee.client.categories.service.CategoryService;
import com.rennofen.incitee.client.categories.service.CategoryServiceImpl;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesService;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesServiceImpl;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterDialog extends SherlockActivity
{

	private CategoryService categoryService;
	
	private CategoryUnpreferencesService categoryUnpreferencesService;
	
	private LinearLayout listLayout;
	
	private Typeface regularTypeface;
	
	private Typeface boldTypeface;
	
	private Button allButton;
	
	private Button noneButton;
	
	private Button okButton;
	
	private List<String> unselectedList;
	
	private List<CheckBox> checkBoxList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("CategoryFilterDialog.onCreate", "init");
		try
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.categorypreferenceslist);
			setTitle(getString(R.string.categories));
			
			regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf"); 
			boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
			
			listLayout = (LinearLayout) this.findViewById(R.id.preferencesCategoriesList);

			allButton = (Button) this.findViewById(R.id.preferencesCategoriesAll);
			allButton.setTypeface(regularTypeface);
			
			noneButton = (Button) this.findViewById(R.id.preferencesCategoriesNone);
			noneButton.setTypeface(regularTypeface);
			
			okButton = (Button) this.findViewById(R.id.preferencesCategoriesOK);
			okButton.setTypeface(regularTypeface);
			
			categoryService = new CategoryServiceImpl(this);
			categoryUnpreferencesService = new CategoryUnpreferencesServiceImpl(this);
			
			prepareListeners();
		}
		catch (Exception e)
		{
			Log.e("CategoryFilterDialog.onCreate", "Error: " + e.getMessage());
		}
		Log.d("CategoryFilterDialog.onCreate", "end");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		try{			
			// Retrieve unselected categories
			unselectedList = categoryUnpreferencesService.retrieveCategories();
			List<Category> categories = categoryService.retrieveCategories();
			
			checkBoxList = this.createCheckBoxList(categories);
			fillCategoryList(checkBoxList);
		}
		catch(ServiceException sE){
			Log.e("CategoryFilterDialog.onResume", "Error: " + sE.getMessage());
		}
	}
	
	private void prepareListeners(){
		
		if(allButton!=null){
			allButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectAll(true);
				}
			});
		}
		
		if(noneButton!=null){
			noneButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectAll(false);
				}
			});
		}
		
		if(okButton!=null){
			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					saveCategories();
				}
			});
		}
	}
	
	private void selectAll(boolean value){
		if(checkBoxList != null){
			for(CheckBox cb : checkBoxList){
				cb.setChecked(value);
			}
		}
	}
	
	
	private void fillCategoryList(List<CheckBox> checkBoxes){
		if(checkBoxes != null){
			// Drop the check boxes added on a previous resume
			if(listLayout != null){
				listLayout.removeAllViews();
			}
			for(CheckBox cb : checkBoxes){
				listLayout.addView(cb);
			}
		}
	}
	
	private List<CheckBox> createCheckBoxList(List<Category> categories){
		List<CheckBox> output = new ArrayList<CheckBox>();
		
		if(categories != null){
			for(Category current : categories){
				CheckBox cb = this.createCheckBoxComponent(current);
				output.add(cb);
			}
		}
		return output;
	}
	
	private CheckBox createCheckBoxComponent(Category category){

		CheckBox output = null;
		
		if(category == null){
			output = null;
		}
		else{
			output = new CheckBox(this);
			output.setTag(category.getId());
			output.setText(category.getName());
			output.setTypeface(regularTypeface);
			
			if(unselectedList.contains(category.getId())){
				output.setChecked(false);
			}
			else{
				output.setChecked(true);
			}
			output.setEnabled(true);
		}		
		return output;
	}

	private List<String> retrieveUnselectedCategoriesId(){
		
		List<String> output = new ArrayList<String>();
		
		// Look for unselected categories
		if(checkBoxList != null){
			for(CheckBox current : checkBoxList){
				
				if(!current.isChecked()){
					output.add(current.getTag().toString());
				}
			}
		}
		
		return output;
	}
	
	private void saveCategories()
	{
		List<String> unselectedCategories = retrieveUnselectedCategoriesId();

		try
		{
			categoryUnpreferencesService.saveCategories(unselectedCategories);
		}
		catch(ServiceException sE){}

		setResult(RESULT_OK);
		this.finish();
	}
}
