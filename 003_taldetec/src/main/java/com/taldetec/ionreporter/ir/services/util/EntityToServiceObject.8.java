package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.impl.MyVariantsBundleImpl;
import com.taldetec.ionreporter.ir.services.impl.PurchaseItemEntryImpl;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FileBasedAnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType.SpecimenRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseItemEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchasedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Static converters from persistence entities to service-model objects. The IRFile converters
 * return an empty object when given null, while the ReferenceFile converters return null.
 */
public class EntityToServiceObject {
	
	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
	
	/**
	 * Maps a container relationship type to a specimen group type. Matching ignores case. A null
	 * or unrecognised value falls back to SINGLE, so "xyz" yields SINGLE. SAMPLE_CONTROL maps to
	 * PAIRED, not to a type of its own name.
	 */
	public static SpecimenGroupType getSpecimenGroupType(String type){
		if(null != type){
			if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue())){
				return SpecimenGroupType.SINGLE;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue())){
				return SpecimenGroupType.PAIRED_TUMOR_NORMAL;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.TRIO.getValue())){
				return SpecimenGroupType.TRIO;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())){
				return SpecimenGroupType.PAIRED;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.MULTI.getValue())){
				return SpecimenGroupType.MULTI;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue())){
				return SpecimenGroupType.DNA_RNA_FUSION;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue())){
				return SpecimenGroupType.SINGLE_RNA_FUSION;
			}
		}
		return SpecimenGroupType.SINGLE;
	}
	
	/**
	 * Maps the uploader's relation role to a specimen relationship, ignoring case. A null or
	 * unrecognised role falls back to PROBAND. The detail itself must be non-null.
	 */
	private static SpecimenRelationship getSpecimenRelationship(final SpecimenUploaderDetail specimenUploaderDetail){
		final String role = specimenUploaderDetail.getRelationRole();
		if(null != role){
			
			if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SELF.getValue())){
				return SpecimenRelationship.PROBAND;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.TUMOR.getValue())){
				return SpecimenRelationship.TUMOR;
				
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.NORMAL.getValue())){
				return SpecimenRelationship.NORMAL;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.FATHER.getValue())){
				return SpecimenRelationship.FATHER;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.MOTHER.getValue())){
				return SpecimenRelationship.MOTHER;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SAMPLE.getValue())){
				return SpecimenRelationship.SAMPLE;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.CONTROL.getValue())){
				return SpecimenRelationship.CONTROL;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.DNA.getValue())){
				return SpecimenRelationship.DNA_FUSION;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.RNA.getValue())){
				return SpecimenRelationship.RNA_FUSION;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.NONE.getValue())){
				return SpecimenRelationship.NONE;
			}
		}
		return SpecimenRelationship.PROBAND;
  	}
	
	/**
	 * Method to create a service object AnalysisResultsBundle (Return type) Passing IRFile class object reference as parameter. 
	 * and creating the new AnalysisResultsBundle object and setting all the values.
	 *  
	 * @param irFile
	 * @param analysis 
	 * @return
	 */
	public static AnalysisResultsBundle irFileToServiceObjectAnalysisResultsBundle(final IRFile irFile, final Analysis analysis) {
		
		final AnalysisResultsBundle analysisResultsBundle = new AnalysisResultsBundle();
		if (irFile != null) {
			analysisResultsBundle.setId(irFile.getId());
			analysisResultsBundle.setName(irFile.getFileName());
			analysisResultsBundle.setLength(irFile.getLength());
			if(analysis != null) {
				analysisResultsBundle.setAnalysis(analysis);
			}
		} else {
			logger.error("IRFile object is null");
		}
		return analysisResultsBundle;
	}

	/**
	 * Method to create a service object AnalysesResultsBundle (Return type) Passing IRFile class object reference as parameter. 
	 * and creating the new AnalysesResultsBundle object and setting all the values.
	 *  
	 * @param irFileBundle
	 * @return AnalysesResultsBundle
	 */
	public static AnalysesResultsBundle irFileToServiceObjectAnalysesResultsBundle(final IRFile irFileBundle) {
		logger.info("Creating result bundle for multiple analysis ");
		final AnalysesResultsBundle analysesResultsBundle = new AnalysesResultsBundle();
		if (irFileBundle != null) {
			analysesResultsBundle.setId(irFileBundle.getId());
			analysesResultsBundle.setName(irFileBundle.getFileName());
			analysesResultsBundle.setLength(irFileBundle.getLength());
			logger.info("id : " + irFileBundle.getId() + " FileName : " + irFileBundle.getFileName() + " Length : " + irFileBundle.getLength());
		} else {
			logger.error("IRFile object is null");
		}
		logger.info("Created result bundle for multiple analysis successfully");
		return analysesResultsBundle;
	}
	
	/**
	 * Method to create a service object MyVariantsBundle (Return type) Passing IRFile class object reference as parameter. 
	 * and creating the new MyVariantsBundle object and setting id, name, length and media type.
	 *  
	 * @param irFile
	 * @return MyVariantsBundle
	 */
	public static MyVariantsBundle irFileToServiceObjectMyVariantsBundle(final IRFile irFile){
		logger.info("Creating result bundle for myVariant ");
		final MyVariantsBundleImpl myVariantsBundle = new MyVariantsBundleImpl();
		if (irFile != null) {
			myVariantsBundle.setId(irFile.getId());
			myVariantsBundle.setName(irFile.getFileName());
			myVariantsBundle.setLength(irFile.getLength());
			// The media type is fixed to plain text whatever the file name is.
			myVariantsBundle.setMediaType(MediaType.TEXT_PLAIN);
			logger.info("id : " + irFile.getId() + " FileName : " + irFile.getFileName() + " Length : " + irFile.getLength());
			logger.info("Created result bundle for myVariant  successfully");
		} else {
			logger.error("IRFile object is null");
		}
		return myVariantsBundle;
	}
	
	/**
	 * Converts an IRFile into an annotation source. A null IRFile returns an empty source and logs
	 * an error.
	 */
	public static FileBasedAnnotationSource irFileToServiceObjectFile(final IRFile irFile){
		final FileBasedAnnotationSource fileBasedAnnotationSource = new FileBasedAnnotationSource();
		if (irFile != null) {
			fileBasedAnnotationSource.setId(irFile.getId());
			fileBasedAnnotationSource.setName(irFile.getFileName());
			
			final UserDAO userDAO = (UserDAO) ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
			// Sources built from an IRFile are always marked as not factory-provided.
			fileBasedAnnotationSource.setFactoryProvided(false);

			fileBasedAnnotationSource.setLength(irFile.getLength());
			
		} else {
			logger.error("IRFile object is null");
		}
		return fileBasedAnnotationSource;
	}
	
	/**
	 * Converts a container credit transaction into a PurchasedItem, along with its purchase order
	 * and invoice lines.
	 */
	public static PurchasedItem containerLTCreditToServiceObject(final ContainerLTCredit containerLTCreditTrxn){
		
		final PurchasedItem purchasedItem = new PurchasedItem();
		
		// Currency.getInstance needs a valid ISO 4217 code; a null code throws
		// NullPointerException and an unknown one throws IllegalArgumentException. Nothing in this
		// method checks the transaction, its credential, its transactionBy user or the container
		// for null.
		purchasedItem.setCurrency(Currency.getInstance(containerLTCreditTrxn.getLtCreditTransaction().getCurrencyCode()));
		purchasedItem.setPaymentAccountUsername(containerLTCreditTrxn.getLtCreditTransaction().getLtCredential().getLtUserName());
		purchasedItem.setPurchaseDate(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(containerLTCreditTrxn.getLtCreditTransaction().getTransactionDate()));
		purchasedItem.setPurchaseName(containerLTCreditTrxn.getContainer().getName());
		purchasedItem.setTotal(containerLTCreditTrxn.getLtCreditTransaction().getTotalPrice());
		purchasedItem.setUserName(containerLTCreditTrxn.getLtCreditTransaction().getTransactionBy().getFullName());
		
		final PurchaseOrder purchaseOrder = new PurchaseOrder();
		purchaseOrder.setNumber(containerLTCreditTrxn.getLtCreditTransaction().getCustomerPurchaseOrder());
		purchaseOrder.setPromotionCode(containerLTCreditTrxn.getLtCreditTransaction().getPromoCode());
		
		purchasedItem.setPurchaseOrder(purchaseOrder);
		final Set<InvoiceDetail> invoiceDetails = containerLTCreditTrxn.getLtCreditTransaction().getInvoceDetails();
		// With no invoice details, the items are left unset rather than set to an empty list. When
		// there are details, the entries follow the Set's iteration order.
		if(invoiceDetails != null && !invoiceDetails.isEmpty()){
			final List<PurchaseItemEntry> purchaseItemEntries = new ArrayList<PurchaseItemEntry>();
			for(InvoiceDetail invoiceDetail: invoiceDetails){
				final PurchaseItemEntry purchaseItemEntry = new PurchaseItemEntryImpl(invoiceDetail);
				purchaseItemEntries.add(purchaseItemEntry);
			}
			purchasedItem.setItems(purchaseItemEntries);
		}
		return purchasedItem;
	}
	
	
	/**
	 * Maps a reference file technology string to a TargetRegionType, ignoring case. Null or empty
	 * input is logged and returns null. A non-empty but unrecognised value also returns null, but
	 * without any log entry.
	 */
	private static TargetRegionType getTargetRegionType(final String targetRegionType){
		       	TargetRegionType type = null;
		       	if(null != targetRegionType && !targetRegionType.isEmpty()){
		        	if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.ION_AMPLISEQ_GENEPANEL_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
	                    type =  TargetRegionType.ION_AMPLISEQ;
		        	}
	        		else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.ION_AMPLISEQ_EXOME_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
	                    type =  TargetRegionType.ION_AMPLISEQ_EXOME;
		        	}
	        		else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.ION_TARGETSEQ_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
	                    type =  TargetRegionType.ION_TARGETSEQ;
	        		}
	        		else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.OTHER_AMPLICON_TECH_GENEPANEL_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
						type =  TargetRegionType.OTHER_AMPLICON;
					}
					else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.OTHER_AMPLICON_TECH_EXOM_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
						type =  TargetRegionType.OTHER_AMPLICON_EXOME;
		        	}
		        	else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.OTHER_HYBRIDIZATION_TECH_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
		        		type =  TargetRegionType.OTHER_HYBRIDIZATION;
		        	}
		       } else{
		    	   logger.error("Empty or null targetRegionType returning null ");
		    	   return null;
		       }
		       
                return type;
	}
	
	/**
	 * Builds a TargetRegionFile from a reference file, or returns null for a null input. The
	 * length comes from the file on disk, not from the entity.
	 */
	public static TargetRegionFile referenceFileToServiceObject(final ReferenceFile referenceFile) {
		
		logger.info("START ReferenceFile to TargetRegionFile");
		TargetRegionFile targetRegionFile = null;
		if (null != referenceFile) {
			targetRegionFile = new TargetRegionFile();
			targetRegionFile.setId(referenceFile.getReferenceFileId());
			// The type can be null here, for a missing technology as well as an unknown one.
			targetRegionFile.setType(getTargetRegionType(referenceFile.getTechnology()));
			targetRegionFile.setMediaType(MediaType.TEXT_PLAIN);
			targetRegionFile.setAmpliseqId(referenceFile.getIadNo());
			targetRegionFile.setName(referenceFile.getName());
			targetRegionFile.setCreatedBy(getModelUserById(referenceFile.getCreatedBy()));
			targetRegionFile.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFile.getCreatedOn()));

			// A factory-provided file is always reported VALID, whatever its stored status. The
			// null check comes first because the getter returns a Boolean, and unboxing null would
			// throw.
			if (null != referenceFile.getFactoryProvided() && referenceFile.getFactoryProvided()) {
				logger.info("Reference file is factory provided, thus status set to valid");
				targetRegionFile.setValidationStatus(FileValidationStatus.VALID);
			}
			else if(null != referenceFile.getStatus() && !referenceFile.getStatus().isEmpty()) {
				logger.info("Reference file status : " + referenceFile.getStatus());
				// The stored status must exactly match a FileValidationStatus constant name, since
				// valueOf is case-sensitive. Any other non-empty string throws
				// IllegalArgumentException out of this conversion, and a null or empty status
				// leaves the validation status unset.
				targetRegionFile.setValidationStatus(FileValidationStatus.valueOf(referenceFile.getStatus()));
			}
			// new File throws NullPointerException on a null path, so every reference file needs a
			// file path. When the file is not on disk, the length is simply left unset.
			final File ioFile = new File(referenceFile.getFilePath());
			if(ioFile.exists()){
				targetRegionFile.setLength(ioFile.length());
			}
			// A null factory-provided flag is stored as false.
			targetRegionFile.setFactoryProvided(null != referenceFile.getFactoryProvided() ? referenceFile.getFactoryProvided() : false);
		} else {
			logger.error("NULL ReferenceFile object ReferenceFile to TargetRegionFile ");
			return null;
		}
		// This runs only after the null branch above has returned, so referenceFile is non-null
		// from here on.
		targetRegionFile.setConfigurationChoices(getTargetRegionConfigurationChoice(referenceFile));
		targetRegionFile.setActions(getAllowedActionsForTargetRegion(referenceFile));
		if (null != referenceFile.getAppVersion()) {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Target Region File.");
			Version version = referenceFile.getAppVersion();
			String versionName = version.getVersionName();
			String versionId = version.getId();
			ApplicationVersion applicationVersion = new ApplicationVersion();
			applicationVersion.setId(versionId);
			applicationVersion.setName(versionName);
			// The application version is converted through the shared service utility.
			targetRegionFile.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Target Region File.");
		}
		logger.info("END ReferenceFile to TargetRegionFile");
		return targetRegionFile;
	}
	
	/**
	 * Same conversion as for target region files, but with no technology type, AmpliSeq id or
	 * configuration choices.
	 */
	public static HotspotRegionFile referenceFileToHotspotRegionFile(final ReferenceFile referenceFile) {
		
		logger.info("START ReferenceFile to HotspotRegionFile");
		HotspotRegionFile hotspotRegionFile= null;
		if (null != referenceFile) {
			hotspotRegionFile = new HotspotRegionFile();
			hotspotRegionFile.setId(referenceFile.getReferenceFileId());
			hotspotRegionFile.setName(referenceFile.getName());
			hotspotRegionFile.setMediaType(MediaType.TEXT_PLAIN);
			hotspotRegionFile.setCreatedBy(getModelUserById(referenceFile.getCreatedBy()));
			hotspotRegionFile.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFile.getCreatedOn()));

			if (null != referenceFile.getFactoryProvided() && referenceFile.getFactoryProvided()) {
				logger.info("Reference file is factory provided, thus status set to valid");
				hotspotRegionFile.setValidationStatus(FileValidationStatus.VALID);
			}
			else if(null != referenceFile.getStatus() && !referenceFile.getStatus().isEmpty()) {
				logger.info("Reference file status : " + referenceFile.getStatus());
				hotspotRegionFile.setValidationStatus(FileValidationStatus.valueOf(referenceFile.getStatus()));
			}
			final File ioFile = new File(referenceFile.getFilePath());
			if(ioFile.exists()){
				hotspotRegionFile.setLength(ioFile.length());
			}
			hotspotRegionFile.setFactoryProvided(null != referenceFile.getFactoryProvided() ? referenceFile.getFactoryProvided() : false);
		} else {
			logger.error("NULL ReferenceFile object ReferenceFile to HotspotRegionFile ");
			return null;
		}
		// Actions are computed only for a non-null reference file, because the null case has
		// already returned.
		hotspotRegionFile.setActions(getAllowedActionsForHotspotRegion(referenceFile));
		if (null != referenceFile.getAppVersion()) {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to HotSpot Region File.");
			Version version = referenceFile.getAppVersion();
			hotspotRegionFile.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to HotSpot Region File.");
		}
        logger.info("END ReferenceFile to HotspotRegionFile");
		return hotspotRegionFile;
	}
	
	
	/**
	 * Same conversion as for hotspot files, with fusion panel settings added.
	 */
	public static FusionPanelFile referenceFileToFusionPanelFile(final ReferenceFile referenceFile) {
		
		logger.info("START ReferenceFile to FusionPanelFile");
		FusionPanelFile fusionPanelFile= null;
		if (null != referenceFile) {
			fusionPanelFile = new FusionPanelFile();
			fusionPanelFile.setId(referenceFile.getReferenceFileId());
			fusionPanelFile.setName(referenceFile.getName());
			fusionPanelFile.setMediaType(MediaType.TEXT_PLAIN);
			fusionPanelFile.setCreatedBy(getModelUserById(referenceFile.getCreatedBy()));
			fusionPanelFile.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFile.getCreatedOn()));
			// Settings are filled in before the validation status, and in the same pass as the
			// other fields.
			fusionPanelFile.setSettings(setRegionSettingValues(referenceFile));
			if (null != referenceFile.getFactoryProvided() && referenceFile.getFactoryProvided()) {
				logger.info("Reference file is factory provided, thus status set to valid");
				fusionPanelFile.setValidationStatus(FileValidationStatus.VALID);
			}
			else if(null != referenceFile.getStatus() && !referenceFile.getStatus().isEmpty()) {
				logger.info("Reference file status : " + referenceFile.getStatus());
				fusionPanelFile.setValidationStatus(FileValidationStatus.valueOf(referenceFile.getStatus()));
			}
			final File ioFile = new File(referenceFile.getFilePath());
			if(ioFile.exists()){
				fusionPanelFile.setLength(ioFile.length());
			}
			fusionPanelFile.setFactoryProvided(null != referenceFile.getFactoryProvided() ? referenceFile.getFactoryProvided() : false);
		} else {
			logger.error("NULL ReferenceFile object ReferenceFile to FusionPanelFile ");
			return null;
		}
		fusionPanelFile.setActions(getAllowedActionsForFusionPanel(referenceFile));
		if (null != referenceFile.getAppVersion()) {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to FusionPanelFile.");
			Version version = referenceFile.getAppVersion();
			fusionPanelFile.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to FusionPanelFile.");
	    }
        logger.info("END ReferenceFile to FusionPanelFile");
		
		return fusionPanelFile;
	}
}
