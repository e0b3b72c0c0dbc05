package br.com.ralronex.tributos.config.hibernatesearch;

import org.apache.lucene.analysis.core.KeywordTokenizerFactory;
import org.apache.lucene.analysis.core.LowerCaseFilterFactory;
import org.apache.lucene.analysis.core.WhitespaceTokenizerFactory;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilterFactory;
import org.apache.lucene.analysis.ngram.EdgeNGramFilterFactory;
import org.apache.lucene.analysis.pattern.PatternReplaceCharFilterFactory;
import org.apache.lucene.analysis.pattern.PatternTokenizerFactory;
import org.hibernate.search.analyzer.definition.LuceneAnalysisDefinitionProvider;
import org.hibernate.search.analyzer.definition.LuceneAnalysisDefinitionRegistryBuilder;

/**
 * Defines the named Lucene analyzers that the indexed entities name in their
 * {@code @Analyzer(definition = ...)} annotations. Registered with the setting
 * {@code hibernate.search.lucene.analysis_definition_provider}.
 * <p>
 * Text is compared without case and accents, and alphanumeric codes by their letters and digits
 * only, as the database fallback search (CadastroDatabaseSearchService) compares them.
 */
public class TributosAnalysisDefinitionProvider implements LuceneAnalysisDefinitionProvider {

    /**
     * Longest word prefix written to the index by the "_index" analyzer.
     */
    private static final String MAX_PREFIX = "30";

    @Override
    public void register(LuceneAnalysisDefinitionRegistryBuilder builder) {
        // Words split on white space; each word is also indexed by its prefixes, so a query word
        // (analyzed by the "_query" twin, without prefixes) finds the words it begins.
        builder.analyzer("dividePalavrasNoEspacoEmBranco_index")
                .tokenizer(WhitespaceTokenizerFactory.class)
                .tokenFilter(LowerCaseFilterFactory.class)
                .tokenFilter(ASCIIFoldingFilterFactory.class)
                .tokenFilter(EdgeNGramFilterFactory.class)
                    .param("minGramSize", "1")
                    .param("maxGramSize", MAX_PREFIX)
                .analyzer("dividePalavrasNoEspacoEmBranco_query")
                .tokenizer(WhitespaceTokenizerFactory.class)
                .tokenFilter(LowerCaseFilterFactory.class)
                .tokenFilter(ASCIIFoldingFilterFactory.class)
                // Words split on white space and on punctuation.
                .analyzer("dividePalavrasNoEspacoEmBrancoEPontuacao")
                .tokenizer(PatternTokenizerFactory.class)
                    .param("pattern", "[\\s\\p{Punct}]+")
                .tokenFilter(LowerCaseFilterFactory.class)
                .tokenFilter(ASCIIFoldingFilterFactory.class)
                // The whole value as one term made of its letters and digits: "01.02.003-4" and
                // "010200034" are the same term.
                .analyzer("consideraSomenteAlfaNumericos")
                .tokenizer(KeywordTokenizerFactory.class)
                .charFilter(PatternReplaceCharFilterFactory.class)
                    .param("pattern", "[^A-Za-z0-9]")
                    .param("replacement", "")
                .tokenFilter(LowerCaseFilterFactory.class)
                // Drops everything that is neither a letter, a digit nor white space (a CEP typed
                // as "80000-000" is the term 80000000), then splits on white space.
                .analyzer("removeCaracteresEspeciais")
                .tokenizer(WhitespaceTokenizerFactory.class)
                .charFilter(PatternReplaceCharFilterFactory.class)
                    .param("pattern", "[^\\p{L}\\p{N}\\s]")
                    .param("replacement", "")
                .tokenFilter(LowerCaseFilterFactory.class)
                .tokenFilter(ASCIIFoldingFilterFactory.class);
    }
}
