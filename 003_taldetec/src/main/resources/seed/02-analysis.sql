-- Seed of the analysis side, run on every start after 01-accounts.sql (see SeedLoader). Each
-- statement writes its row by key (MERGE ... KEY), so running it again changes nothing.
-- Tables and columns are those of the entity mappings (com.taldetec.ngs.ver.entities). The rows
-- are the reference rows that the code looks up by name, for the active application version
-- (version-ir44), owned by the business organization (group-business, folder-business) as the
-- factory provided rows are.

-- Sample groupings of workflows (WorkflowSampleRelationDAO, by Constants.ContainerRelationshipTypes).
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-self-ir44', 'SELF', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-tumor-normal-ir44', 'TUMOR_NORMAL', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-trio-ir44', 'TRIO', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-sample-control-ir44', 'SAMPLE_CONTROL', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-multi-ir44', 'MULTI', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-dna-rna-fusions-ir44', 'DNA_RNA_FUSIONS', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-relation-single-rna-fusion-ir44', 'SINGLE_RNA_FUSION', 'version-ir44');

-- Workflow application types (WorkflowApplicationTypeDAO, by Constants.GRWorkflowApplicationTypes)
-- and the sample groupings each allows.
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-dna-ir44', 'DNA', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-rna-ir44', 'RNA', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-dna-rna-ir44', 'DNA_RNA', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-aneuploidy-ir44', 'ANEUPLOIDY', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-annotate-variants-ir44', 'ANNOTATE_VARIANTS', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-metagenomics-ir44', 'METAGENOMICS', 'version-ir44');
MERGE INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID) KEY(ID)
  VALUES ('wf-app-type-cnv-baseline-ir44', 'CNV_BASELINE', 'version-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-dna-ir44', 'wf-relation-self-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-dna-ir44', 'wf-relation-tumor-normal-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-dna-ir44', 'wf-relation-trio-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-dna-ir44', 'wf-relation-sample-control-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-rna-ir44', 'wf-relation-single-rna-fusion-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-dna-rna-ir44', 'wf-relation-dna-rna-fusions-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-aneuploidy-ir44', 'wf-relation-self-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-annotate-variants-ir44', 'wf-relation-self-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-metagenomics-ir44', 'wf-relation-multi-ir44');
MERGE INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  KEY(WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  VALUES ('wf-app-type-cnv-baseline-ir44', 'wf-relation-multi-ir44');

-- CNV baseline types (CNVBaselineTypeDAO, by Constants.CNVBaselineType).
MERGE INTO IR_CNV_BASELINE_TYPE (ID, NAME) KEY(ID) VALUES ('cnv-baseline-type-ampliseq', 'AmpliSeq');
MERGE INTO IR_CNV_BASELINE_TYPE (ID, NAME) KEY(ID) VALUES ('cnv-baseline-type-ampliseq-exome', 'AmpliSeq_Exome');
MERGE INTO IR_CNV_BASELINE_TYPE (ID, NAME) KEY(ID) VALUES ('cnv-baseline-type-targetseq-exome', 'TargetSeq_Exome');
MERGE INTO IR_CNV_BASELINE_TYPE (ID, NAME) KEY(ID) VALUES ('cnv-baseline-type-wholegenome-lowcoverage', 'WholeGenome_LowCoverage');

-- The factory provided QC protocol; new workflows get the first one (ServiceObjectToEntity).
MERGE INTO IR_QC_PROTOCOL (ID, NAME, PROTOCOL_DESC, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    CREATED_ON, FOLDER_ID) KEY(ID)
  VALUES ('qc-protocol-default', 'Default QC Protocol', 'QC metrics of the analyses, with no thresholds',
    'PUBLISHED', TRUE, 'group-business', 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'folder-business');

-- The genome reference that new annotation sets and baselines use (AnnotationSetHelper
-- getGenomicReference, AnalysisServiceHelper). Its path is under the folder named "reference";
-- Analyzer maps it to the local reference folder (local.reference.file.directory).
MERGE INTO IR_REFERENCE_FILE (ID, NAME, FILE_PATH, FILE_TYPE, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID,
    CREATED_ON, APP_VERSION_ID, FOLDER_ID) KEY(ID)
  VALUES ('reference-file-hg19', 'hg19', '/reference/hg19/hg19.fasta', 'GENOMIC_REFERENCE', 'VALID', TRUE,
    'group-business', TIMESTAMP '2024-01-01 00:00:00', 'version-ir44', 'folder-business');

-- The annotation set hg19 (ReferenceAssemblyDAO.getReferenceAssemblyByName("hg19", ..., true)).
MERGE INTO IR_REFERENCE_ASSEMBLY (ID, NAME, DESCRIPTION, SPECIES, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID,
    CREATED_ON, APP_VERSION_ID, FOLDER_ID) KEY(ID)
  VALUES ('reference-assembly-hg19', 'hg19', 'Human genome hg19', 'human', 'PUBLISHED', TRUE, 'group-business',
    TIMESTAMP '2024-01-01 00:00:00', 'version-ir44', 'folder-business');
MERGE INTO IR_REFERENCE_ASSEMBLY_FILE (REFERENCE_ASSEMBLY_ID, REFERENCE_FILE_ID) KEY(REFERENCE_ASSEMBLY_ID, REFERENCE_FILE_ID)
  VALUES ('reference-assembly-hg19', 'reference-file-hg19');

-- The default final report template (Constants.ReportTemplate.defaultFinalReportTemplate). Its
-- serialized sections (TEMPLATE) are installed at start (DefaultFinalReportTemplateInstaller).
MERGE INTO IR_REPORT_TEMPLATE (ID, NAME, DESCRIPTION, STATUS, TYPE, FACTORY_PROVIDED, ORGANIZATION_ID, CREATED_ON,
    APP_VERSION_ID, FOLDER_ID) KEY(ID)
  VALUES ('report-template-default', 'Default Final Report Template', 'Final report with the default sections',
    'PUBLISHED', 'MG', TRUE, 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'version-ir44', 'folder-business');

-- The workflow that CNV baselines are made from (Constants.WorkflowTemplateMapping
-- BASELINE_CREATION_TEMPLATE, AnalysisServiceHelper.launch): its pipeline is the baseline
-- creation actor (CNVBaselineAnalyzer).
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, QC_PROTOCOL_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-baseline-creation-template', 'Baseline Creation Template', 'Makes a CNV baseline from samples',
    'LOCKED', 'CNV_BASELINE', 'group-business', 'group-business', 1, TRUE, TRUE, FALSE, FALSE,
    TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"BaselineCreationActor.ini":{"name":"BaselineCreationActor","description":"Creates the CNV baseline","iniName":"BaselineCreationActor.ini","moduleXMLName":"BaselineCreationActor.xml","status":"","parameterMap":{}}}}',
    'version-ir44', 'wf-app-type-cnv-baseline-ir44', 'wf-relation-multi-ir44', 'reference-assembly-hg19',
    'qc-protocol-default', 'folder-business');
MERGE INTO IR_WORKFLOW_REFERENCE_FILE (WORKFLOW_ID, REFERENCE_FILE_ID) KEY(WORKFLOW_ID, REFERENCE_FILE_ID)
  VALUES ('workflow-baseline-creation-template', 'reference-file-hg19');

-- The workflow that new annotate-variants workflows of single samples are made from (template
-- AnnotateVariantsSingleSample of workflowTemplatesRules.xml): its pipeline annotates the
-- sample's VCF file (module AnnotatorActor, workflow_plugins/annotatoractor.run.properties).
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-annotate-variants-single-sample', 'Annotate Variants Single Sample',
    'Annotates the variants of a sample''s VCF file', 'LOCKED', 'ANNOTATION', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"AnnotatorActor.ini":{"name":"Variant Annotation","description":"Annotates the variants of the VCF file","iniName":"AnnotatorActor.ini","moduleXMLName":"AnnotatorActor","status":"","parameterMap":{"annotator.min.quality":{"name":"Minimum Quality","key":"annotator.min.quality","value":"0","type":"Annotation","dataType":"f","group":"Annotation","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-annotate-variants-ir44', 'wf-relation-self-ir44', 'reference-assembly-hg19',
    'folder-business');
MERGE INTO IR_WORKFLOW_REFERENCE_FILE (WORKFLOW_ID, REFERENCE_FILE_ID) KEY(WORKFLOW_ID, REFERENCE_FILE_ID)
  VALUES ('workflow-annotate-variants-single-sample', 'reference-file-hg19');

-- The workflows that new workflows of the other application types and sample groupings are made
-- from (the templates of workflowTemplatesRules.xml, Constants.WorkflowTemplateMapping). Their
-- application type picks the analyzer (AnalyzerFactory): one sample at a time (DNA single sample,
-- RNA, aneuploidy), tumor-normal, trio, sample-control, DNA and RNA fusion, metagenomics. All take
-- BAM files. Their one module shows through its plugin file
-- (workflow_plugins/<module XML name>.run.properties).
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-dna-single-sample', 'DNA Single Sample', 'Variants of one sample''s BAM file', 'LOCKED', 'SINGLE_SAMPLE_RESEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-self-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-dna-tumor-normal', 'DNA Tumor Normal', 'Somatic variants of a tumor sample against its normal sample', 'LOCKED', 'TUMOR_NORMAL_SEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-tumor-normal-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-dna-trio', 'DNA Trio', 'Variants of a proband with its father and mother', 'LOCKED', 'GENETIC_DISEASE_SCREENER_RESEQUENCEING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-trio-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-dna-sample-control', 'DNA Sample Control', 'Variants of a sample against its control sample', 'LOCKED', 'PAIRED_SAMPLE_RESEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-sample-control-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-dna-rna-fusion', 'DNA and RNA Fusion', 'Variants of a DNA sample and fusions of its RNA sample', 'LOCKED', 'ONCOMINE_DNA_RNA_FUSION', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-rna-ir44', 'wf-relation-dna-rna-fusions-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-rna-single-sample', 'RNA Single Sample', 'Fusions of one RNA sample''s BAM file', 'LOCKED', 'ONCOMINE_RNA_FUSION', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-rna-ir44', 'wf-relation-single-rna-fusion-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-aneuploidy-single-sample', 'Aneuploidy Single Sample', 'Copy number changes of one sample''s BAM file', 'LOCKED', 'ANEUPLOIDY_RESEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"CnvActor.ini":{"name":"CNV Finding","description":"Finds the copy number changes of the sample''s BAM file","iniName":"CnvActor.ini","moduleXMLName":"CnvActor","status":"","parameterMap":{"cnv.somatic":{"name":"Somatic CNV","key":"cnv.somatic","value":"false","type":"CNV Finding","dataType":"b","group":"CNV Finding","order":1,"tooltip":"Calls somatic copy number changes","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-aneuploidy-ir44', 'wf-relation-self-ir44', 'reference-assembly-hg19', 'folder-business');
MERGE INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID) KEY(ID)
  VALUES ('workflow-metagenomics-multi-sample', 'Metagenomics Multi Sample', 'Reads of the samples classified by the metagenomics databases', 'LOCKED', 'METAGENOMICS', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"MetagenomicsActor.ini":{"name":"Metagenomics","description":"Classifies the reads of the samples'' BAM files by the sequences of the metagenomics databases","iniName":"MetagenomicsActor.ini","moduleXMLName":"MetagenomicsActor","status":"","parameterMap":{"metagenomics.min.read.length":{"name":"Minimum Read Length","key":"metagenomics.min.read.length","value":"0","type":"Metagenomics","dataType":"i","group":"Metagenomics","order":1,"tooltip":"Shorter reads are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-metagenomics-ir44', 'wf-relation-multi-ir44', NULL, 'folder-business');
