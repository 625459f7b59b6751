/*
 * Picks the Analyzer subclass for a request from its application type, relation type and sample
 * count. getFactory returns a DefaultFactory, which passes the same DAOs and user it was built
 * with to every analyzer it creates. The checks run in order and the first match wins. Any request
 * that no branch matches gets a OneSampleAtATimeAnalyzer.
 */
package com.taldetec.ngs.server.ver.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.Analyzer;

public abstract class AnalyzerFactory {
	
	public static class DefaultFactory extends AnalyzerFactory {

		public DefaultFactory(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User modelUser) {
			this.userGroupDAO = userGroupDAO;
			this.analysisDAO = analysisDAO;
			this.user = modelUser;
		}

		protected UserGroupDAO userGroupDAO;
		protected AnalysisDAO analysisDAO;
		

		protected User user = null;

		@Override
		public Analyzer getAnalyzer(String applicationType, String relationType, int numberOfSamples) {
			Analyzer analyzer = null;
			// The first two checks call equals on the constants, so a null applicationType or
			// relationType just fails them. The later checks call methods on applicationType, and
			// the paired check also on relationType, so a null reaching them throws a
			// NullPointerException.
			if (Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue().equalsIgnoreCase(applicationType)
					&& SConstants.DUO_TYPE_OF_RELATION.equals(relationType) && numberOfSamples == 2) {
				// Needs all three to match: for example, tumor-normal with a duo relation but 3
				// samples falls through the later checks to the default analyzer.
				analyzer = new TumorNormalAnalyzer(userGroupDAO, analysisDAO, user);
			} else if (Constants.WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue().equalsIgnoreCase(applicationType)
					&& (SConstants.MENDELIAN_TYPE_OF_RELATION.equals(relationType) || SConstants.TRIO_TYPE_OF_RELATION.equals(relationType))) {
				// Unlike its neighbours, this branch checks no sample count, and it accepts either
				// the mendelian or the trio relation.
				analyzer = new TrioNuclearFamilyAnalyzer(userGroupDAO, analysisDAO, user);
			} else if (applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue())
					&& relationType.equals(SConstants.PAIRED_TYPE_OF_RELATION) && numberOfSamples == 2) {
				analyzer = new SampleControlAnalyzer(userGroupDAO, analysisDAO, user);
			} else if (applicationType.equals(Constants.WorkflowApplicationType.CNV_BASELINE.getValue()) ) {
				analyzer = new CNVBaselineAnalyzer(userGroupDAO, analysisDAO, user);
			} else if (applicationType.equals(Constants.WorkflowApplicationType.METAGENOMICS.getValue()) ) {
				analyzer = new MetaGenomicsAnalyzer(userGroupDAO, analysisDAO, user);
			} else if (applicationType.equals(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue()) 
					&& relationType.equals(SConstants.DNA_RNA_FUSION_TYPE_OF_RELATION) && numberOfSamples == 2) {
				analyzer = new DnaRnaFusionAnalyzer(userGroupDAO, analysisDAO, user);
			}
			else {
				// Fallback for every combination not matched above.
				analyzer = new OneSampleAtATimeAnalyzer(userGroupDAO, analysisDAO, user);
			}
			return analyzer;
		}

	}

	public abstract Analyzer getAnalyzer(String applicationType,
			String relationType, int numberOfSamples);

	/**
	 * Returns a new factory on each call; none is cached.
	 */
	public static AnalyzerFactory getFactory(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User modelUser) {
		return new DefaultFactory(userGroupDAO, analysisDAO, modelUser);
	}

}
