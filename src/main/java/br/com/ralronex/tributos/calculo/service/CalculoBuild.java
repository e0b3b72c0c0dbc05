/*
 * Static helpers that compile calculation scripts with Janino and run them. cook compiles a script
 * into a ScriptEvaluator whose generated class extends the CalculoContext subclass for the data
 * origin. buildCalculo pairs that evaluator with a new instance of the generated class. evaluate
 * resets cache and trace on that instance and runs the script method on it, so results stay in the
 * context. Compile errors that match known Janino messages become CalculoException with
 * user-facing text. Debug mode compiles each line separately to point at the one that fails.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoContext;
import br.com.ralronex.tributos.calculo.dto.CalculoContextFactory;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.domain.calculo.CalculoScriptBase;
import br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ScriptEvaluator;

public final class CalculoBuild {

    /**
     * Key of the only cache entry that is kept from one evaluation to the next.
     */
    public static final String CACHE_TOTAL_POR_CADASTRO = "buscatotalporcadastro";

    private CalculoBuild() {
    }

    public static CalculoContext evaluate(CalculoBuildDTO calculoBuildDTO) throws InvocationTargetException,
            IllegalAccessException {
        // The context must already hold a non-null cache, because getBuildCache reads from it.
        // Each run replaces the cache with a fresh one that keeps only the per-cadastro total, and
        // replaces the trace with an empty map.
        LinkedHashMap<String, Double> cache = getBuildCache(calculoBuildDTO);
        calculoBuildDTO.getContext().setCache(cache);
        calculoBuildDTO.getContext().setTrace(new LinkedHashMap<>());
        // The script method is an instance method of the context's generated class, so it is
        // invoked on the context. Its return value is ignored.
        calculoBuildDTO.getEvaluator().getMethod().invoke(calculoBuildDTO.getContext());
        return calculoBuildDTO.getContext();
    }

    public static CalculoBuildDTO buildCalculo(final String scriptParsed, final Boolean traceAtivo,
                                               final OrigemDadosCalculo origemDadosCalculo)
            throws InstantiationException, IllegalAccessException {
        ScriptEvaluator evaluator = cook(scriptParsed, origemDadosCalculo);
        // The generated class needs an accessible no-argument constructor. The cast holds because
        // that class extends the CalculoContext subclass set in cook.
        CalculoContext instance = (CalculoContext) evaluator.getMethod().getDeclaringClass().newInstance();
        instance.setTraceAtivo(traceAtivo);
        CalculoBuildDTO calculoDTO = new CalculoBuildDTO();
        calculoDTO.setContext(instance);
        calculoDTO.setEvaluator(evaluator);
        return calculoDTO;
    }

    private static ScriptEvaluator cook(final String scriptParsed, final OrigemDadosCalculo origemDadosCalculo) {
        ScriptEvaluator evaluator = new ScriptEvaluator();
        // The factory's instance is used only for its class, which becomes the superclass of the
        // generated script class.
        CalculoContext calculoContext = CalculoContextFactory.getContext(origemDadosCalculo);
        evaluator.setExtendedClass(calculoContext.getClass());
        // A non-static method lets the script body call the context's inherited instance methods
        // and fields.
        evaluator.setStaticMethod(false);
        try {
            evaluator.cook(scriptParsed);
        } catch (CompileException e) {
            // Recognised messages throw their own CalculoException from inside the call. When none
            // match, the call returns and the raw compile error is wrapped instead.
            parseCompileException(e);
            throw new CalculoException(e);
        }
        return evaluator;
    }

    // Translates known Janino compile errors into user-facing messages
    private static void parseCompileException(CompileException exception) {
        // Either alternative can match: group 1 holds a missing method name and group 2 a missing
        // variable name, and firstNonNull picks the one that was set. For example, Unknown
        // variable or type "areaTotal" reports areaTotal.
        Pattern patternIdentificadorNaoEncontrado = Pattern.compile(
                "A method named \"(\\w+)\" is not declared|" +
                        "Unknown variable or type \"(\\w+)\"");
        Matcher matcher = patternIdentificadorNaoEncontrado.matcher(exception.getLocalizedMessage());
        if (matcher.find()) {
            throw new CalculoException(String.format("Não foi possível encontrar identificador ou função chamada %s.",
                    ObjectUtils.firstNonNull(matcher.group(1), matcher.group(2))));
        }

        // Checks run in order and the first match wins. The lazy .*? captures the first word after
        // the prefix that is directly followed by "(". When that word is
        // castExpressaoCalculoToDouble, the error is reported as a misplaced comma.
        Pattern patternParametroFuncaoIncorreto = Pattern.compile("No applicable constructor/method found for (?:zero )?actual parameters.*?(\\w+)\\(");
        matcher = patternParametroFuncaoIncorreto.matcher(exception.getLocalizedMessage());
        if (matcher.find()) {
            String nomeFuncao = matcher.group(1);
            if ("castExpressaoCalculoToDouble".equals(nomeFuncao)) {
                throw new CalculoException("Expressão mal formada, existe alguma vírgula em local incorreto.");
            }
            throw new CalculoException(String.format("A função %s foi chamada com os parâmetros incorretos.", nomeFuncao));
        }
        Pattern patternParentesesFaltando = Pattern.compile("'\\)' expected instead of");
        matcher = patternParentesesFaltando.matcher(exception.getLocalizedMessage());
        if (matcher.find()) {
            throw new CalculoException("Existem parênteses que foram abertos e não foram fechados.");
        }

        Pattern patternUnexpectedToken = Pattern.compile("Unexpected token \"(.*?)\" in primary");
        matcher = patternUnexpectedToken.matcher(exception.getLocalizedMessage());
        if (matcher.find()) {
            throw new CalculoException(String.format("Caractere em posição incorreta: %s", matcher.group(1)));
        }

    }

    public static void buildCalculoDebugMode(List<? extends CalculoScriptBase> script,
                                             BiFunction<List<String>, CalculoScriptBase, String> parseScript,
                                             OrigemDadosCalculo origemDadosCalculo) {
        // All identifiers are collected first, so parsing any line can refer to identifiers of
        // every line, including later ones.
        List<String> identificadores = script.stream()
                .map(CalculoScriptBase::getIdentificador)
                .collect(Collectors.toList());
        // Lines are compiled in script order, and the first parse or compile failure stops the
        // loop. Its message is wrapped with that line's identifier.
        script.forEach(linha -> {
            try {
                cook(parseScript.apply(identificadores, linha), origemDadosCalculo);
            } catch (Exception e) {
                throw new CalculoException(String.format("Falha ao compilar linha %s - %s", linha.getIdentificador(), e.getMessage()), e);
            }
        });
    }

    // New cache keeping only the per-cadastro total entry from the current one
    public static LinkedHashMap<String, Double> getBuildCache(final CalculoBuildDTO calculoBuildDTO) {
        // For example, {buscatotalporcadastro=10.0, x=2.0} yields {buscatotalporcadastro=10.0},
        // and a cache without the key yields an empty map.
        final Map<String, Double> cache = calculoBuildDTO.getContext().getCache();
        final Double cacheTotalCadastro = cache.get(CACHE_TOTAL_POR_CADASTRO);
        final LinkedHashMap<String, Double> newCache = new LinkedHashMap<>();
        if (cacheTotalCadastro != null) {
            newCache.put(CACHE_TOTAL_POR_CADASTRO, cacheTotalCadastro);
        }
        return newCache;
    }
}
