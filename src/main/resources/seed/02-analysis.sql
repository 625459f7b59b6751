-- Seed of the analysis side, run on every start after 01-accounts.sql (see SeedLoader). Each
-- statement adds its row only when no row has that key, so running it again changes nothing and
-- what users changed since (a reference's path) stays as it is.
-- Tables and columns are those of the entity mappings (com.taldetec.ngs.ver.entities). The rows
-- are the reference rows that the code looks up by name, for the active application version
-- (version-ir44), owned by the business organization (group-business, folder-business) as the
-- factory provided rows are.

-- Sample groupings of workflows (WorkflowSampleRelationDAO, by Constants.ContainerRelationshipTypes).
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-self-ir44', 'SELF', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-self-ir44');
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-tumor-normal-ir44', 'TUMOR_NORMAL', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-tumor-normal-ir44');
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-trio-ir44', 'TRIO', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-trio-ir44');
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-sample-control-ir44', 'SAMPLE_CONTROL', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-sample-control-ir44');
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-multi-ir44', 'MULTI', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-multi-ir44');
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-dna-rna-fusions-ir44', 'DNA_RNA_FUSIONS', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-dna-rna-fusions-ir44');
INSERT INTO IR_GR_WORKFLOW_SAMPLE_RELATION (ID, RELATION, APP_VERSION_ID)
  SELECT 'wf-relation-single-rna-fusion-ir44', 'SINGLE_RNA_FUSION', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_SAMPLE_RELATION WHERE ID = 'wf-relation-single-rna-fusion-ir44');

-- Workflow application types (WorkflowApplicationTypeDAO, by Constants.GRWorkflowApplicationTypes)
-- and the sample groupings each allows.
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-dna-ir44', 'DNA', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-dna-ir44');
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-rna-ir44', 'RNA', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-rna-ir44');
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-dna-rna-ir44', 'DNA_RNA', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-dna-rna-ir44');
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-aneuploidy-ir44', 'ANEUPLOIDY', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-aneuploidy-ir44');
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-annotate-variants-ir44', 'ANNOTATE_VARIANTS', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-annotate-variants-ir44');
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-metagenomics-ir44', 'METAGENOMICS', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-metagenomics-ir44');
INSERT INTO IR_GR_WORKFLOW_APPLICATION_TYPE (ID, APPLICATION_TYPE, APP_VERSION_ID)
  SELECT 'wf-app-type-cnv-baseline-ir44', 'CNV_BASELINE', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW_APPLICATION_TYPE WHERE ID = 'wf-app-type-cnv-baseline-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-dna-ir44', 'wf-relation-self-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-dna-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-self-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-dna-ir44', 'wf-relation-tumor-normal-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-dna-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-tumor-normal-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-dna-ir44', 'wf-relation-trio-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-dna-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-trio-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-dna-ir44', 'wf-relation-sample-control-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-dna-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-sample-control-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-rna-ir44', 'wf-relation-single-rna-fusion-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-rna-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-single-rna-fusion-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-dna-rna-ir44', 'wf-relation-dna-rna-fusions-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-dna-rna-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-dna-rna-fusions-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-aneuploidy-ir44', 'wf-relation-self-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-aneuploidy-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-self-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-annotate-variants-ir44', 'wf-relation-self-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-annotate-variants-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-self-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-metagenomics-ir44', 'wf-relation-multi-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-metagenomics-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-multi-ir44');
INSERT INTO IR_WF_APP_TYPE_SAMPLE_RELATION (WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID)
  SELECT 'wf-app-type-cnv-baseline-ir44', 'wf-relation-multi-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WF_APP_TYPE_SAMPLE_RELATION WHERE WORKFLOW_APPLICATION_TYPE_ID = 'wf-app-type-cnv-baseline-ir44' AND WORKFLOW_SAMPLE_RELATION_ID = 'wf-relation-multi-ir44');

-- CNV baseline types (CNVBaselineTypeDAO, by Constants.CNVBaselineType).
INSERT INTO IR_CNV_BASELINE_TYPE (ID, NAME) SELECT 'cnv-baseline-type-ampliseq', 'AmpliSeq' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_CNV_BASELINE_TYPE WHERE ID = 'cnv-baseline-type-ampliseq');
INSERT INTO IR_CNV_BASELINE_TYPE (ID, NAME) SELECT 'cnv-baseline-type-ampliseq-exome', 'AmpliSeq_Exome' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_CNV_BASELINE_TYPE WHERE ID = 'cnv-baseline-type-ampliseq-exome');
INSERT INTO IR_CNV_BASELINE_TYPE (ID, NAME) SELECT 'cnv-baseline-type-targetseq-exome', 'TargetSeq_Exome' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_CNV_BASELINE_TYPE WHERE ID = 'cnv-baseline-type-targetseq-exome');
INSERT INTO IR_CNV_BASELINE_TYPE (ID, NAME) SELECT 'cnv-baseline-type-wholegenome-lowcoverage', 'WholeGenome_LowCoverage' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_CNV_BASELINE_TYPE WHERE ID = 'cnv-baseline-type-wholegenome-lowcoverage');

-- The factory provided QC protocol; new workflows get the first one (ServiceObjectToEntity).
INSERT INTO IR_QC_PROTOCOL (ID, NAME, PROTOCOL_DESC, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    CREATED_ON, FOLDER_ID)
  SELECT 'qc-protocol-default', 'Default QC Protocol', 'QC metrics of the analyses, with no thresholds',
    'PUBLISHED', TRUE, 'group-business', 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_QC_PROTOCOL WHERE ID = 'qc-protocol-default');

-- The genome reference that new annotation sets and baselines use (AnnotationSetHelper
-- getGenomicReference, AnalysisServiceHelper). Its path is under the folder named "reference";
-- Analyzer maps it to the local reference folder (local.reference.file.directory), region file
-- validation reads it as it is (README "Reference genomes").
INSERT INTO IR_REFERENCE_FILE (ID, NAME, FILE_PATH, FILE_TYPE, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID,
    CREATED_ON, APP_VERSION_ID, FOLDER_ID)
  SELECT 'reference-file-hg19', 'hg19', '/reference/hg19/hg19.fasta', 'GENOMIC_REFERENCE', 'VALID', TRUE,
    'group-business', TIMESTAMP '2024-01-01 00:00:00', 'version-ir44', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_REFERENCE_FILE WHERE ID = 'reference-file-hg19');

-- The metagenomics reference database, the one genome reference that metagenomics workflows are
-- offered (WorkflowServiceImpl.getAllowedReferenceGenomes, by its application type); the
-- metagenomics analysis reads the file at its path as it is (MetaGenomicsAnalyzer).
INSERT INTO IR_REFERENCE_FILE (ID, NAME, FILE_PATH, FILE_TYPE, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID,
    CREATED_ON, APP_VERSION_ID, FOLDER_ID, APPLICATION_TYPE)
  SELECT 'reference-file-metagenomics', 'metagenomics', '/reference/metagenomics/metagenomics.fasta',
    'GENOMIC_REFERENCE', 'VALID', TRUE, 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'version-ir44',
    'folder-business', 'METAGENOMICS' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_REFERENCE_FILE WHERE ID = 'reference-file-metagenomics');

-- The annotation set hg19 (ReferenceAssemblyDAO.getReferenceAssemblyByName("hg19", ..., true)).
INSERT INTO IR_REFERENCE_ASSEMBLY (ID, NAME, DESCRIPTION, SPECIES, STATUS, FACTORY_PROVIDED, ORGANIZATION_ID,
    CREATED_ON, APP_VERSION_ID, FOLDER_ID)
  SELECT 'reference-assembly-hg19', 'hg19', 'Human genome hg19', 'human', 'PUBLISHED', TRUE, 'group-business',
    TIMESTAMP '2024-01-01 00:00:00', 'version-ir44', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_REFERENCE_ASSEMBLY WHERE ID = 'reference-assembly-hg19');
INSERT INTO IR_REFERENCE_ASSEMBLY_FILE (REFERENCE_ASSEMBLY_ID, REFERENCE_FILE_ID)
  SELECT 'reference-assembly-hg19', 'reference-file-hg19' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_REFERENCE_ASSEMBLY_FILE WHERE REFERENCE_ASSEMBLY_ID = 'reference-assembly-hg19' AND REFERENCE_FILE_ID = 'reference-file-hg19');

-- The default final report template (Constants.ReportTemplate.defaultFinalReportTemplate). Its
-- serialized sections (TEMPLATE) are installed at start (DefaultFinalReportTemplateInstaller).
INSERT INTO IR_REPORT_TEMPLATE (ID, NAME, DESCRIPTION, STATUS, TYPE, FACTORY_PROVIDED, ORGANIZATION_ID, CREATED_ON,
    APP_VERSION_ID, FOLDER_ID)
  SELECT 'report-template-default', 'Default Final Report Template', 'Final report with the default sections',
    'PUBLISHED', 'MG', TRUE, 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'version-ir44', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_REPORT_TEMPLATE WHERE ID = 'report-template-default');

-- The workflow that CNV baselines are made from (Constants.WorkflowTemplateMapping
-- BASELINE_CREATION_TEMPLATE, AnalysisServiceHelper.launch): its pipeline is the baseline
-- creation actor (CNVBaselineAnalyzer).
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, QC_PROTOCOL_ID, FOLDER_ID)
  SELECT 'workflow-baseline-creation-template', 'Baseline Creation Template', 'Makes a CNV baseline from samples',
    'LOCKED', 'CNV_BASELINE', 'group-business', 'group-business', 1, TRUE, TRUE, FALSE, FALSE,
    TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"BaselineCreationActor.ini":{"name":"BaselineCreationActor","description":"Creates the CNV baseline","iniName":"BaselineCreationActor.ini","moduleXMLName":"BaselineCreationActor.xml","status":"","parameterMap":{}}}}',
    'version-ir44', 'wf-app-type-cnv-baseline-ir44', 'wf-relation-multi-ir44', 'reference-assembly-hg19',
    'qc-protocol-default', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-baseline-creation-template');
INSERT INTO IR_WORKFLOW_REFERENCE_FILE (WORKFLOW_ID, REFERENCE_FILE_ID)
  SELECT 'workflow-baseline-creation-template', 'reference-file-hg19' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WORKFLOW_REFERENCE_FILE WHERE WORKFLOW_ID = 'workflow-baseline-creation-template' AND REFERENCE_FILE_ID = 'reference-file-hg19');

-- The workflow that new annotate-variants workflows of single samples are made from (template
-- AnnotateVariantsSingleSample of workflowTemplatesRules.xml): its pipeline annotates the
-- sample's VCF file (module AnnotatorActor, workflow_plugins/annotatoractor.run.properties).
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-annotate-variants-single-sample', 'Annotate Variants Single Sample',
    'Annotates the variants of a sample''s VCF file', 'LOCKED', 'ANNOTATION', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"AnnotatorActor.ini":{"name":"Variant Annotation","description":"Annotates the variants of the VCF file","iniName":"AnnotatorActor.ini","moduleXMLName":"AnnotatorActor","status":"","parameterMap":{"annotator.min.quality":{"name":"Minimum Quality","key":"annotator.min.quality","value":"0","type":"Annotation","dataType":"f","group":"Annotation","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-annotate-variants-ir44', 'wf-relation-self-ir44', 'reference-assembly-hg19',
    'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-annotate-variants-single-sample');
INSERT INTO IR_WORKFLOW_REFERENCE_FILE (WORKFLOW_ID, REFERENCE_FILE_ID)
  SELECT 'workflow-annotate-variants-single-sample', 'reference-file-hg19' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WORKFLOW_REFERENCE_FILE WHERE WORKFLOW_ID = 'workflow-annotate-variants-single-sample' AND REFERENCE_FILE_ID = 'reference-file-hg19');

-- The workflows that new workflows of the other application types and sample groupings are made
-- from (the templates of workflowTemplatesRules.xml, Constants.WorkflowTemplateMapping). Their
-- application type picks the analyzer (AnalyzerFactory): one sample at a time (DNA single sample,
-- RNA, aneuploidy), tumor-normal, trio, sample-control, DNA and RNA fusion, metagenomics. All take
-- BAM files. Their one module shows through its plugin file
-- (workflow_plugins/<module XML name>.run.properties).
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-dna-single-sample', 'DNA Single Sample', 'Variants of one sample''s BAM file', 'LOCKED', 'SINGLE_SAMPLE_RESEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-self-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-dna-single-sample');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-dna-tumor-normal', 'DNA Tumor Normal', 'Somatic variants of a tumor sample against its normal sample', 'LOCKED', 'TUMOR_NORMAL_SEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-tumor-normal-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-dna-tumor-normal');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-dna-trio', 'DNA Trio', 'Variants of a proband with its father and mother', 'LOCKED', 'GENETIC_DISEASE_SCREENER_RESEQUENCEING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-trio-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-dna-trio');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-dna-sample-control', 'DNA Sample Control', 'Variants of a sample against its control sample', 'LOCKED', 'PAIRED_SAMPLE_RESEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-ir44', 'wf-relation-sample-control-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-dna-sample-control');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-dna-rna-fusion', 'DNA and RNA Fusion', 'Variants of a DNA sample and fusions of its RNA sample', 'LOCKED', 'ONCOMINE_DNA_RNA_FUSION', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-dna-rna-ir44', 'wf-relation-dna-rna-fusions-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-dna-rna-fusion');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-rna-single-sample', 'RNA Single Sample', 'Fusions of one RNA sample''s BAM file', 'LOCKED', 'ONCOMINE_RNA_FUSION', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"VariantCallerActor.ini":{"name":"Variant Finding","description":"Finds the variants of the samples'' BAM files","iniName":"VariantCallerActor.ini","moduleXMLName":"VariantCallerActor","status":"","parameterMap":{"variantcaller.min.quality":{"name":"Minimum Quality","key":"variantcaller.min.quality","value":"0","type":"Variant Finding","dataType":"f","group":"Variant Finding","order":1,"tooltip":"Variants of lower quality are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-rna-ir44', 'wf-relation-single-rna-fusion-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-rna-single-sample');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-aneuploidy-single-sample', 'Aneuploidy Single Sample', 'Copy number changes of one sample''s BAM file', 'LOCKED', 'ANEUPLOIDY_RESEQUENCING', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"CnvActor.ini":{"name":"CNV Finding","description":"Finds the copy number changes of the sample''s BAM file","iniName":"CnvActor.ini","moduleXMLName":"CnvActor","status":"","parameterMap":{"cnv.somatic":{"name":"Somatic CNV","key":"cnv.somatic","value":"false","type":"CNV Finding","dataType":"b","group":"CNV Finding","order":1,"tooltip":"Calls somatic copy number changes","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-aneuploidy-ir44', 'wf-relation-self-ir44', 'reference-assembly-hg19', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-aneuploidy-single-sample');
INSERT INTO IR_GR_WORKFLOW (ID, NAME, DESCRIPTION, STATUS, APPLICATION_TYPE, ORGANIZATION_ID, OWNED_ORGANIZATION_ID,
    WORKFLOW_VERSION, TEMPLATE, FACTORY_PROVIDED, GROUP_DUPLICATES_BY_LIB_TYPE, GROUP_VARIANTS_BY_SPECIMEN_NAME,
    CREATED_ON, WORKFLOW_PARAM, APP_VERSION_ID, WORKFLOW_APPLICATION_TYPE_ID, WORKFLOW_SAMPLE_RELATION_ID,
    REFERENCE_ASSEMBLY_ID, FOLDER_ID)
  SELECT 'workflow-metagenomics-multi-sample', 'Metagenomics Multi Sample', 'Reads of the samples classified by the metagenomics databases', 'LOCKED', 'METAGENOMICS', 'group-business', 'group-business', 1,
    TRUE, TRUE, FALSE, FALSE, TIMESTAMP '2024-01-01 00:00:00',
    '{"modules":{"MetagenomicsActor.ini":{"name":"Metagenomics","description":"Classifies the reads of the samples'' BAM files by the sequences of the metagenomics databases","iniName":"MetagenomicsActor.ini","moduleXMLName":"MetagenomicsActor","status":"","parameterMap":{"metagenomics.min.read.length":{"name":"Minimum Read Length","key":"metagenomics.min.read.length","value":"0","type":"Metagenomics","dataType":"i","group":"Metagenomics","order":1,"tooltip":"Shorter reads are left out","hidden":false}}}}}',
    'version-ir44', 'wf-app-type-metagenomics-ir44', 'wf-relation-multi-ir44', NULL, 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_GR_WORKFLOW WHERE ID = 'workflow-metagenomics-multi-sample');
INSERT INTO IR_WORKFLOW_REFERENCE_FILE (WORKFLOW_ID, REFERENCE_FILE_ID)
  SELECT 'workflow-metagenomics-multi-sample', 'reference-file-metagenomics' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_WORKFLOW_REFERENCE_FILE WHERE WORKFLOW_ID = 'workflow-metagenomics-multi-sample' AND REFERENCE_FILE_ID = 'reference-file-metagenomics');
