/*
 * Handles two server exchanges. getComplaint downloads a JSON array of ComplaintData from
 * params/getComplaint and adds each entry to the local DB. savePV posts every field of a PVModel
 * as a multipart form to pv/submitPV. Both read the address and port from ApplicationSettings when
 * called, and return false on any exception instead of throwing.
 */
package com.evlelor.wml.services;

import android.content.Context;

import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.models.ComplaintData;
import com.evlelor.wml.models.PVModel;
import com.evlelor.wml.services.ServerServices.HTTPMethod;
import com.google.gson.Gson;

public class PVServices {
		
	Context appContext;
	ApplicationSettings appSetting;
	
	public PVServices(Context ctx){
		this.appContext=ctx;
		this.appSetting=ApplicationSettings.getInstance();
	}
	
	
	public Boolean getComplaint(){
		Boolean results;
		try{
			Gson gson= new Gson();
		
			// building the request
			String server_addr = appSetting.getServerAddress();
			int port=Integer.parseInt(this.appSetting.getPortNumber());
			
			ServerServices serverService = new ServerServices(HTTPMethod.GET, server_addr, port, "params/getComplaint");
			
			String value=serverService.getStringResponse();
			ComplaintData[] complaint =gson.fromJson(value, ComplaintData[].class);
			// An empty reply parses to null, so complaint.length throws NullPointerException
			// inside insertComplaintData and the catch returns false; true means the array parsed
			// and every item was added.
			insertComplaintData(complaint);
			results=true;
			
		}catch(Exception e){
			e.printStackTrace();
			results=false;
		}		
		return results;
	}
	
	private void insertComplaintData(ComplaintData[] complaint){
		DB db=new DB(appContext);
			// Items are added in array order; an exception from any add stops the loop and leaves
			// the earlier items stored.
			for(int ctr=0; ctr<complaint.length;ctr++){
				db.addComplaint(complaint[ctr]);

		}
	}
	
	public Boolean savePV(PVModel pv){
		Boolean results;
				
		try{
			String server_addr = appSetting.getServerAddress();
			int port=Integer.parseInt(this.appSetting.getPortNumber());
			ServerServices serverService= new ServerServices(HTTPMethod.POST,
					server_addr, port, "pv/submitPV");
			
			serverService.addStringParameter("complainant_name",pv.complainant_name );
			serverService.addStringParameter("position", pv.position);
			serverService.addStringParameter("contact_no",pv.contact_no );
			// complaint and age_patient are joined with "" so they go as text, e.g. an age of 42
			// is sent as "42"; a null String in the other fields is sent as an empty field by
			// POSTMethod.
			serverService.addStringParameter("complaint", (pv.complaint)+"");
			serverService.addStringParameter("initial_patient",pv.initial_patient );
			serverService.addStringParameter("age_patient", pv.age_patient+"");
			serverService.addStringParameter("sex_patient",pv.sex_patient );
			serverService.addStringParameter("diagnosis",pv.diagnosis );
			serverService.addStringParameter("explanation_case",pv.explanation_case );
			serverService.addStringParameter("drug_name",pv.drug_name );
			serverService.addStringParameter("daily_dose", pv.daily_dose);
			serverService.addStringParameter("start_medication", pv.start_medication);
			serverService.addStringParameter("end_medication", pv.end_medication);
			serverService.addStringParameter("how_to_give", pv.how_to_give);
			serverService.addStringParameter("submitted_by", pv.submitted_by);
			serverService.addStringParameter("inserted_at", pv.inserted_at);
			String response=serverService.getStringResponse();
			if (response.equals("success"))
				results=true;
			else
				results=false;
			
		}catch(Exception e){
			e.printStackTrace();
			results=false;
		}
		
		return results;
		
	}

}
