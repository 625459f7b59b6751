/*
 * Persists one read set of a sample in IR_SPECIMEN_READSET as a wide record of run, chip, kit,
 * instrument and software details, nearly all kept as free text. It joins to its sample through
 * SPECIMEN_ID and to a stored IRFile through IR_FILE_ID, and both load eagerly with it. Its own
 * file name and path, BED and region file values, and uploader id are plain strings with no mapped
 * relation, so nothing ties them to other rows. The class does no checking or derivation; every
 * value is stored and returned as set.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A read set of a sample: its sequence file and the run it came from.
 */
@Entity
@Table(name = "IR_SPECIMEN_READSET")
public class SpecimenReadset implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated as a uuid2 string when the read set is first persisted, so it is null until then.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * TIMESTAMP keeps the date and the time of day; the getter returns the stored Date object
	 * itself.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ANALYSIS_DATE")
	private Date analysisDate;

	/**
	 * Text up to 255 characters; nothing here checks its form or uniqueness.
	 */
	@Column(name = "BAR_CODE", length = 255)
	private String barCode;

	/**
	 * A file name or path held as text, not a link to IRFile, so removing a file record leaves
	 * this value unchanged.
	 */
	@Column(name = "BED_FILE", length = 1000)
	private String bedFile;

	@Column(name = "CHIP_BARCODE", length = 255)
	private String chipBarcode;

	@Column(name = "CHIP_ID", length = 255)
	private String chipId;

	@Column(name = "CHIP_TYPE", length = 255)
	private String chipType;

	@Column(name = "CONTROL_SEQUENCE_KIT_NAME", length = 255)
	private String controlSequenceKitName;

	@Column(name = "DEVICE_ID", length = 255)
	private String deviceId;

	/**
	 * Stored apart from irFile, and nothing keeps the two in step: setting irFile leaves fileName
	 * and filePath as they were. Unlike IRFile, this class has no method joining them into one
	 * path.
	 */
	@Column(name = "FILE_NAME", length = 1000)
	private String fileName;

	@Column(name = "FILE_PATH", length = 2000)
	private String filePath;

	/**
	 * Up to 2000 characters, longer than most text fields here; this class neither checks nor cuts
	 * a longer value.
	 */
	@Column(name = "FLOW_ORDER", length = 2000)
	private String flowOrder;

	@Column(name = "FORMAT", length = 100)
	private String format;

	@Column(name = "INSTRUMENT", length = 255)
	private String instrument;

	@Column(name = "INSTRUMENT_QC_FILE_PATH", length = 2000)
	private String instrumentQCFilePath;

	/**
	 * Version values are text, so they compare as strings: "10.2" sorts before "9.0".
	 */
	@Column(name = "ION_REPORTER_VERSION", length = 255)
	private String ionReporterVersion;

	@Column(name = "IR_UPLOADER_VERSION", length = 255)
	private String irUploaderVersion;

	/**
	 * A plain 64-character string with no mapped relation, so no join or foreign key is declared
	 * for it.
	 */
	@Column(name = "IR_UPLOADER_ID", length = 64)
	private String irUploaderId;

	@Column(name = "LIBRARY_KIT_NAME", length = 255)
	private String libraryKitName;

	@Column(name = "LIBRARY_PREPRATION_METHOD", length = 255)
	private String libraryPreprationMethod;

	/**
	 * The widest text column in the class, 4000 characters.
	 */
	@Column(name = "NOTES", length = 4000)
	private String notes;

	@Column(name = "PLAN_NAME", length = 255)
	private String planName;

	@Column(name = "PROJECT", length = 255)
	private String project;

	@Column(name = "PROMO", length = 255)
	private String promo;

	/**
	 * Like bedFile, text up to 1000 characters and not a link to a stored file.
	 */
	@Column(name = "REGION_FILE", length = 1000)
	private String regionFile;

	@Column(name = "RESULTS_NAME", length = 255)
	private String resultsName;

	@Column(name = "REVERSE_PRIMER", length = 255)
	private String reversePrimer;

	/**
	 * Stored with the time of day; analysisDate is a separate value and nothing here orders the
	 * two.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "RUN_DATE")
	private Date runDate;

	/**
	 * Kept as text, so any numbers in it sort by character: "1000" comes before "500".
	 */
	@Column(name = "RUN_FLOWS", length = 255)
	private String runFlows;

	@Column(name = "RUN_MODE", length = 255)
	private String runMode;

	@Column(name = "RUN_NAME", length = 255)
	private String runName;

	@Column(name = "RUN_TYPE", length = 255)
	private String runType;

	/**
	 * Separate from runName and runType; each is free text up to 255 characters and none is
	 * unique, so several read sets may share the same run values.
	 */
	@Column(name = "RUNID", length = 255)
	private String runid;

	@Column(name = "SAMPLE_PREP_KIT_NAME", length = 255)
	private String samplePrepKitName;

	@Column(name = "SEQUENCE_KIT_NAME", length = 255)
	private String sequenceKitName;

	@Column(name = "SEQUENCING_RUNTYPE", length = 255)
	private String sequencingRuntype;

	@Column(name = "TEMPLATING_KIT_NAME", length = 255)
	private String templatingKitName;

	@Column(name = "THREE_PRIME_ADAPTER", length = 255)
	private String threePrimeAdapter;

	@Column(name = "TORRENT_SUITE_VERSION", length = 255)
	private String torrentSuiteVersion;

	/**
	 * The column is named USERN_NME to match the field; queries must use these names as they
	 * stand.
	 */
	@Column(name = "USERN_NME", length = 255)
	private String usernNme;

	/**
	 * Many read sets may point to one IRFile row. The file loads eagerly, and with no cascade set,
	 * saving a read set does not save a new IRFile, which must be persisted first.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "IR_FILE_ID")
	private IRFile irFile;

	/**
	 * Owning side of Specimen.readsetLI: SPECIMEN_ID is written from this field, so a read set
	 * added only to the sample's set is stored without a sample.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "SPECIMEN_ID")
	private Specimen specimen;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getAnalysisDate() {
		return analysisDate;
	}

	public void setAnalysisDate(Date analysisDate) {
		this.analysisDate = analysisDate;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getBedFile() {
		return bedFile;
	}

	public void setBedFile(String bedFile) {
		this.bedFile = bedFile;
	}

	public String getChipBarcode() {
		return chipBarcode;
	}

	public void setChipBarcode(String chipBarcode) {
		this.chipBarcode = chipBarcode;
	}

	public String getChipId() {
		return chipId;
	}

	public void setChipId(String chipId) {
		this.chipId = chipId;
	}

	public String getChipType() {
		return chipType;
	}

	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	public String getControlSequenceKitName() {
		return controlSequenceKitName;
	}

	public void setControlSequenceKitName(String controlSequenceKitName) {
		this.controlSequenceKitName = controlSequenceKitName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFlowOrder() {
		return flowOrder;
	}

	public void setFlowOrder(String flowOrder) {
		this.flowOrder = flowOrder;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public String getInstrumentQCFilePath() {
		return instrumentQCFilePath;
	}

	public void setInstrumentQCFilePath(String instrumentQCFilePath) {
		this.instrumentQCFilePath = instrumentQCFilePath;
	}

	public String getIonReporterVersion() {
		return ionReporterVersion;
	}

	public void setIonReporterVersion(String ionReporterVersion) {
		this.ionReporterVersion = ionReporterVersion;
	}

	public String getIrUploaderVersion() {
		return irUploaderVersion;
	}

	public void setIrUploaderVersion(String irUploaderVersion) {
		this.irUploaderVersion = irUploaderVersion;
	}

	public String getIrUploaderId() {
		return irUploaderId;
	}

	public void setIrUploaderId(String irUploaderId) {
		this.irUploaderId = irUploaderId;
	}

	public String getLibraryKitName() {
		return libraryKitName;
	}

	public void setLibraryKitName(String libraryKitName) {
		this.libraryKitName = libraryKitName;
	}

	public String getLibraryPreprationMethod() {
		return libraryPreprationMethod;
	}

	public void setLibraryPreprationMethod(String libraryPreprationMethod) {
		this.libraryPreprationMethod = libraryPreprationMethod;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getPromo() {
		return promo;
	}

	public void setPromo(String promo) {
		this.promo = promo;
	}

	public String getRegionFile() {
		return regionFile;
	}

	public void setRegionFile(String regionFile) {
		this.regionFile = regionFile;
	}

	public String getResultsName() {
		return resultsName;
	}

	public void setResultsName(String resultsName) {
		this.resultsName = resultsName;
	}

	public String getReversePrimer() {
		return reversePrimer;
	}

	public void setReversePrimer(String reversePrimer) {
		this.reversePrimer = reversePrimer;
	}

	/**
	 * Returns the stored Date object, not a copy, so changing it alters the entity.
	 */
	public Date getRunDate() {
		return runDate;
	}

	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}

	public String getRunFlows() {
		return runFlows;
	}

	public void setRunFlows(String runFlows) {
		this.runFlows = runFlows;
	}

	public String getRunMode() {
		return runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunType() {
		return runType;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}

	public String getRunid() {
		return runid;
	}

	public void setRunid(String runid) {
		this.runid = runid;
	}

	public String getSamplePrepKitName() {
		return samplePrepKitName;
	}

	public void setSamplePrepKitName(String samplePrepKitName) {
		this.samplePrepKitName = samplePrepKitName;
	}

	public String getSequenceKitName() {
		return sequenceKitName;
	}

	public void setSequenceKitName(String sequenceKitName) {
		this.sequenceKitName = sequenceKitName;
	}

	public String getSequencingRuntype() {
		return sequencingRuntype;
	}

	public void setSequencingRuntype(String sequencingRuntype) {
		this.sequencingRuntype = sequencingRuntype;
	}

	public String getTemplatingKitName() {
		return templatingKitName;
	}

	public void setTemplatingKitName(String templatingKitName) {
		this.templatingKitName = templatingKitName;
	}

	public String getThreePrimeAdapter() {
		return threePrimeAdapter;
	}

	public void setThreePrimeAdapter(String threePrimeAdapter) {
		this.threePrimeAdapter = threePrimeAdapter;
	}

	public String getTorrentSuiteVersion() {
		return torrentSuiteVersion;
	}

	public void setTorrentSuiteVersion(String torrentSuiteVersion) {
		this.torrentSuiteVersion = torrentSuiteVersion;
	}

	public String getUsernNme() {
		return usernNme;
	}

	public void setUsernNme(String usernNme) {
		this.usernNme = usernNme;
	}

	public IRFile getIrFile() {
		return irFile;
	}

	/**
	 * Replaces only the link; the fileName and filePath fields keep their values.
	 */
	public void setIrFile(IRFile irFile) {
		this.irFile = irFile;
	}

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
}
