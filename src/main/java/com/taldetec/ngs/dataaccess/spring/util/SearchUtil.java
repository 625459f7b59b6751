/*
 * Both public methods first call narrow, which adds to the caller's criteria the restriction of
 * the parsed search text and, for a user, the folder restriction. They then either project a
 * distinct id count or add sort orders and paging and list the rows. The criteria is changed in
 * place, so a count and a result list each need their own Criteria: reusing one would add the
 * restrictions twice and keep the count projection. toCriterion turns the Lucene query tree,
 * recursively, into Hibernate restrictions.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.Version;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;


/**
 * Runs the searches of the lists: a criteria the caller built, narrowed by a search text over the
 * searchable properties and, for a user, to what the user may see.
 *
 * The search text is read with the Lucene query syntax over the searchable properties (terms,
 * "phrases", wildcards * and ?, AND/OR/NOT, +/-, property:term); a term matches a property whose
 * value contains it, ignoring case. For a user, entities kept in folders (with a folderId) are
 * limited to the user's folders (FolderAccessMap), factory provided ones (factoryProvided true)
 * always being seen.
 */
@Component("searchUtil")
public class SearchUtil {

	/**
	 * Property names looked up in the entity's Hibernate metadata; the folder limit applies only
	 * to entities mapping folderId.
	 */
	private static final String FOLDER_ID = "folderId";
	private static final String FACTORY_PROVIDED = "factoryProvided";

	/**
	 * Used only for class metadata: property names and the identifier name.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private FolderAccessMap folderAccessMap;

	/**
	 * How many entities match.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public int getSearchResultCount(Class<?> entityClass, String searchText, Criteria criteria, String[] searchFields,
			String userId) throws ParseException {
		narrow(entityClass, searchText, criteria, searchFields, userId);
		// Counting distinct identifiers keeps rows multiplied by joins in the caller's criteria
		// from being counted twice.
		criteria.setProjection(Projections.countDistinct(getIdentifierName(entityClass)));
		Number count = (Number) criteria.uniqueResult();
		return count == null ? 0 : count.intValue();
	}

	/**
	 * The matching entities, sorted by the sort fields and, when both page number (from 0) and
	 * page size are given, paged.
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public <T> List<T> getSearchResults(Class<T> entityClass, String searchText, Integer pageNumber, Integer pageSize,
			Criteria criteria, String[] searchFields, String userId, IRSortField... sortFields)
			throws ParseException {
		narrow(entityClass, searchText, criteria, searchFields, userId);
		if (sortFields != null) {
			// Each dotted sort property gets its own alias, numbered per call: sort0, sort1.
			int aliasCount = 0;
			for (IRSortField sortField : sortFields) {
				if (sortField == null || sortField.getProperty() == null) {
					continue;
				}
				String property = sortField.getProperty();
				int dot = property.lastIndexOf('.');
				// For "sample.name", the alias sort0 joins "sample" and the order uses
				// "sort0.name". The left outer join keeps rows whose association is null. dot > 0
				// leaves a leading dot untouched.
				if (dot > 0) {
					String alias = "sort" + (aliasCount++);
					criteria.createAlias(property.substring(0, dot), alias, JoinType.LEFT_OUTER_JOIN);
					property = alias + property.substring(dot);
				}
				// Any direction other than DESC, including null, sorts ascending.
				criteria.addOrder(sortField.isDescending() ? Order.desc(property) : Order.asc(property));
			}
		}
		// Page 2 of size 25 starts at row 50 and takes 25. A negative page counts as 0; a size of
		// 0 or less, or a missing number, means no paging.
		if (pageNumber != null && pageSize != null && pageSize.intValue() > 0) {
			criteria.setFirstResult(Math.max(pageNumber.intValue(), 0) * pageSize.intValue());
			criteria.setMaxResults(pageSize.intValue());
		}
		return criteria.list();
	}

	private void narrow(Class<?> entityClass, String searchText, Criteria criteria, String[] searchFields, String userId)
			throws ParseException {
		// Blank text or no search fields adds no text restriction.
		if (searchText != null && !searchText.trim().isEmpty() && searchFields != null && searchFields.length > 0) {
			// KeywordAnalyzer keeps terms as typed, and the parser spreads an unqualified term
			// over every field as optional clauses. With fields name and description, "abc"
			// becomes name contains abc OR description contains abc.
			MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_36, searchFields,
					new KeywordAnalyzer());
			criteria.add(toCriterion(parser.parse(searchText.trim())));
		}
		// A null userId skips the folder limit.
		if (userId != null) {
			List<String> properties = Arrays.asList(sessionFactory.getClassMetadata(entityClass).getPropertyNames());
			if (properties.contains(FOLDER_ID)) {
				Set<String> folderIds = folderAccessMap.getUserFolderIds(userId);
				// An empty folder set becomes an always-false restriction, so the user sees no
				// foldered entities instead of the query getting an empty IN list.
				Criterion inFolders = folderIds.isEmpty() ? Restrictions.sqlRestriction("1=0")
						: Restrictions.in(FOLDER_ID, folderIds);
				// Rows with factoryProvided true are seen whatever their folder.
				criteria.add(properties.contains(FACTORY_PROVIDED)
						? Restrictions.or(inFolders, Restrictions.eq(FACTORY_PROVIDED, Boolean.TRUE)) : inFolders);
			}
		}
	}

	/**
	 * The restriction a parsed search text stands for.
	 */
	private static Criterion toCriterion(Query query) throws ParseException {
		if (query instanceof TermQuery) {
			Term term = ((TermQuery) query).getTerm();
			// "abc" matches any value containing abc in any case, such as "xAbCy".
			return Restrictions.ilike(term.field(), term.text(), MatchMode.ANYWHERE);
		}
		if (query instanceof FuzzyQuery) {
			Term term = ((FuzzyQuery) query).getTerm();
			// The fuzziness is dropped: "abc~" matches like a plain term.
			return Restrictions.ilike(term.field(), term.text(), MatchMode.ANYWHERE);
		}
		if (query instanceof PrefixQuery) {
			Term term = ((PrefixQuery) query).getPrefix();
			// "abc*" matches values that start with abc.
			return Restrictions.ilike(term.field(), term.text(), MatchMode.START);
		}
		if (query instanceof WildcardQuery) {
			Term term = ((WildcardQuery) query).getTerm();
			// * becomes % and ? becomes _, and EXACT makes the pattern cover the whole value:
			// "a*c" matches "abc" but not "xabcx".
			return Restrictions.ilike(term.field(), term.text().replace('*', '%').replace('?', '_'), MatchMode.EXACT);
		}
		if (query instanceof PhraseQuery) {
			Term[] terms = ((PhraseQuery) query).getTerms();
			if (terms.length == 0) {
				throw new ParseException("Empty phrase");
			}
			StringBuilder phrase = new StringBuilder();
			for (Term term : terms) {
				if (phrase.length() > 0) {
					phrase.append(' ');
				}
				phrase.append(term.text());
			}
			// The words are joined with single spaces and matched anywhere in the field of the
			// first term.
			return Restrictions.ilike(terms[0].field(), phrase.toString(), MatchMode.ANYWHERE);
		}
		if (query instanceof TermRangeQuery) {
			TermRangeQuery range = (TermRangeQuery) query;
			Conjunction conjunction = Restrictions.conjunction();
			if (range.getLowerTerm() != null) {
				// "[a TO m]" gives at least a and at most m, while "{a TO m}" excludes both ends;
				// a null end leaves that side open.
				conjunction.add(range.includesLower() ? Restrictions.ge(range.getField(), range.getLowerTerm())
						: Restrictions.gt(range.getField(), range.getLowerTerm()));
			}
			if (range.getUpperTerm() != null) {
				conjunction.add(range.includesUpper() ? Restrictions.le(range.getField(), range.getUpperTerm())
						: Restrictions.lt(range.getField(), range.getUpperTerm()));
			}
			return conjunction;
		}
		if (query instanceof BooleanQuery) {
			List<Criterion> required = new ArrayList<Criterion>();
			List<Criterion> optional = new ArrayList<Criterion>();
			List<Criterion> prohibited = new ArrayList<Criterion>();
			for (BooleanClause clause : ((BooleanQuery) query).getClauses()) {
				Criterion criterion = toCriterion(clause.getQuery());
				if (clause.getOccur() == BooleanClause.Occur.MUST) {
					required.add(criterion);
				} else if (clause.getOccur() == BooleanClause.Occur.MUST_NOT) {
					prohibited.add(criterion);
				} else {
					optional.add(criterion);
				}
			}
			// "+a b -c" becomes a AND NOT c, with b ignored; "-c" alone matches everything but c,
			// and a query with no clauses gives an empty conjunction, which matches all rows.
			Conjunction conjunction = Restrictions.conjunction();
			for (Criterion criterion : required) {
				conjunction.add(criterion);
			}
			// As in Lucene, the optional clauses decide only when nothing is required.
			if (required.isEmpty() && !optional.isEmpty()) {
				Disjunction disjunction = Restrictions.disjunction();
				for (Criterion criterion : optional) {
					disjunction.add(criterion);
				}
				conjunction.add(disjunction);
			}
			for (Criterion criterion : prohibited) {
				conjunction.add(Restrictions.not(criterion));
			}
			return conjunction;
		}
		// Any other query type reaches the caller as ParseException.
		throw new ParseException("Unsupported search: " + query);
	}

	private String getIdentifierName(Class<?> entityClass) {
		ClassMetadata metadata = sessionFactory.getClassMetadata(entityClass);
		// A class without Hibernate metadata is counted by a property named "id".
		return metadata == null ? "id" : metadata.getIdentifierPropertyName();
	}
}
