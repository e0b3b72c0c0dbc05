/*
 * Turns calculation scripts, written in a small expression language, into Java source text by
 * regex rewriting, and also collects the dynamic fields those scripts reference. parseLinhas wraps
 * each script line in a function template read from the classpath, checks that the configured
 * output identifiers name existing lines, and appends the calls that run them. Each line goes
 * through parse, which sends conditional lines to parseExpressaoCondicional and all others to
 * parseExpressao. Both rewrite line references, cadastro attributes, the words e/ou and =/<>
 * comparisons into helper calls. parseLinhaDebugMode reuses parseLinhas for a single line and adds
 * debug fragments for the earlier lines that line references.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.domain.calculo.CalculoConfigBase;
import br.com.ralronex.tributos.domain.calculo.CalculoScriptBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

import static br.com.ralronex.core.utils.FileUtils.readResourceAsString;
import static br.com.ralronex.tributos.domain.calculo.TipoCalculoScript.CONDICIONAL;
import static org.apache.commons.lang.StringUtils.isNotBlank;

public class CalculoParser {

    private static final String TEMPLATE_FUNCAO_CALCULO = "br/com/ralronex/tributos/calculo/template-funcao-calculo.txt";
    private static final String TEMPLATE_FUNCAO_CALCULO_DEBUG = "br/com/ralronex/tributos/calculo/template-funcao-calculo-debug.txt";

    /**
     * "#name" refers to another script line; parseExpressao rewrites "#base" to "base()", a call
     * to the function generated for that line.
     */
    private static final String REGEX_IDENTIFICADOR_LINHA = "#(\\w+)";
    /**
     * Group 1 is the whole "prefix.attribute", group 2 the prefix and group 3 the attribute. The
     * lookahead skips attributes starting with get or campo, so calls such as "cadastro.getX" are
     * not wrapped as attributes.
     */
    private static final String REGEX_ATRIBUTO_CADASTRO = "((cadastro|segmento|testada|testadagenerica|servico|atividade|cnae|projeto|projetoitem)\\.(?!get|campo)(\\w+))";
    /**
     * Matches a standalone e or E only when an even number of double quotes follows it, which
     * means outside string literals, so a quoted "e" stays as it is; the ou pattern below follows
     * the same rule.
     */
    private static final String REGEX_IDENTIFICADOR_E = "(?:(?<![\\w])e(?![\\w])|(?<![\\w])E(?![\\w]))(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
    private static final String REGEX_IDENTIFICADOR_OU = "(?:(?<![\\w])ou(?![\\w])|(?<![\\w])OU(?![\\w]))(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
    /**
     * The pattern is anchored to the whole text and its groups are greedy, so it splits at the
     * last <> not preceded by >, a comma or <. Group 1 holds the left side and group 2 the right
     * side; in the = pattern the same lookbehind keeps >= and <= from being read as equality.
     */
    private static final String REGEX_IDENTIFICADOR_DIFERENTE = "^(.*)(?<![>,<])<>(.*)$";
    private static final String REGEX_IDENTIFICADOR_IGUAL = "^(.*)(?<![>,<])=(.*)$";

    /**
     * The attribute pattern has three groups, so the quoted right operand is group 4, which is why
     * parseExpressao uses $1 and $4.
     */
    private static final String REGEX_COMPARADOR_STRING_IGUAL_DIREITA = String.format("%s\\s*=\\s*(\"[^\"]*\")", REGEX_ATRIBUTO_CADASTRO);
    /**
     * Here the string is group 1 and the group around the attribute is group 2, so "$1, $2" puts
     * the string first and the attribute second.
     */
    private static final String REGEX_COMPARADOR_STRING_IGUAL_ESQUERDA = String.format("(\"[^\"]*\")\\s*=\\s*(%s)", REGEX_ATRIBUTO_CADASTRO);

    private static final String REGEX_COMPARADOR_STRING_DIFERENTE_DIREITA = String.format("%s\\s*<>\\s*(\"[^\"]*\")", REGEX_ATRIBUTO_CADASTRO);
    private static final String REGEX_COMPARADOR_STRING_DIFERENTE_ESQUERDA = String.format("(\"[^\"]*\")\\s*<>\\s*(%s)", REGEX_ATRIBUTO_CADASTRO);

    /**
     * Group 2 is the prefix passed to TipoCampoDinamico.fromValue, and group 3 is the field name,
     * matched lazily up to the first closing quote. For example, campo(segmento, "X") gives prefix
     * segmento and name X.
     */
    private static final String REGEX_CAMPO_DINAMICO = "(camponulo|campo|campointeiro|campotexto|valoralternativa|buscacampocadastrorelacionado)\\((cadastro|segmento|testada),\\s*\"(?<=\\\")(.*?)(?=\\\")\"";

    private CalculoParser() {
    }

    /**
     * For conditional lines, the condition and both branches are joined before matching, so fields
     * in either branch are found too. Every match across all configs goes into one HashSet.
     */
    public static Set<CampoDinamicoScriptDTO> extractCamposDinamicos(List<? extends CalculoConfigBase> configs) {
        Set<CampoDinamicoScriptDTO> camposDinamicos = new HashSet<>();
        Pattern pattern = Pattern.compile(REGEX_CAMPO_DINAMICO);
        configs.forEach(calculoConfig -> calculoConfig.getScript().forEach(scriptLinha -> {
            String expressao = scriptLinha.getExpressao();
            if (CONDICIONAL.equals(scriptLinha.getTipo())) {
                expressao = String.format("%s %s %s", scriptLinha.getExpressao(), scriptLinha.getExpressaoVerdadeira(), scriptLinha.getExpressaoFalsa());
            }
            Matcher matcher = pattern.matcher(expressao);
            while (matcher.find()) {
                camposDinamicos.add(CampoDinamicoScriptDTO.from(TipoCampoDinamico.fromValue(matcher.group(2)), matcher.group(3)));
            }
        }));
        return camposDinamicos;
    }

    /**
     * A null obrigatorio counts as false and yields "". The snippet reads a variable named
     * retorno, so it compiles only where the template places $obrigatorio$ with such a variable in
     * scope.
     */
    private static String condicaoObrigatoria(CalculoScriptBase linha) {
        if (Boolean.TRUE.equals(linha.getObrigatorio())) {
            return " if (Objects.isNull(retorno) || retorno == 0.0) { throw new CalculoException(\"Linha identificador é obrigatória.\"); } "
                .replace("identificador", linha.getIdentificador());
        }
        return "";
    }

    /**
     * The line's own identifier becomes the result, so parseLinhas requires only that this one
     * line exists. Every other identifier is null and isNotBlank(null) is false, which skips their
     * checks and calls.
     */
    public static String parseLinhaDebugMode(List<String> identificadores, CalculoScriptBase linha) {
        String identificadoresLinhasAnteriores = extractIdentificadores(identificadores, linha);
        return parseLinhas(
            Collections.singletonList(linha),
            linha.getIdentificador(),
            null,
            null,
            identificadoresLinhasAnteriores,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        );
    }

    /**
     * identificadorResultado must equal some line's identifier, or a CalculoException is thrown; a
     * null value also fails because equals(null) is false. The other identifiers are checked and
     * called only when they are non-blank. Validation runs after every line has been rendered, so
     * a failure returns no partial text.
     */
    public static String parseLinhas(
        List<? extends CalculoScriptBase> script,
        String identificadorResultado,
        String identificadorBaseCalculo,
        String identificadorCondicao,
        String identificadorDebug,
        String identificadorAliquota,
        String identificadorValorVenalTerritorial,
        String identificadorValorVenalPredial,
        String identificadorValorVenalTerritorialITBI,
        String identificadorValorVenalPredialITBI,
        String identificadorRenuncia,
        String identificadorIsencao
    ) {
        String templateFuncao = readResourceAsString(TEMPLATE_FUNCAO_CALCULO);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("import br.com.ralronex.tributos.calculo.exception.CalculoException;%n"))
            .append(String.format("import java.util.Objects;%n"));
        // AtomicBoolean holders let the lambda record matches, because locals captured by a lambda
        // must be effectively final.
        AtomicBoolean existeIdentificadorBase = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorResultado = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorAliquota = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorValorTerritorial = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorValorPredial = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorValorTerritorialITBI = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorValorPredialITBI = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorRenuncia = new AtomicBoolean(false);
        AtomicBoolean existeIdentificadorIsencao = new AtomicBoolean(false);
        script.forEach(linha -> {
            if (linha.getIdentificador().equals(identificadorBaseCalculo)) {
                existeIdentificadorBase.set(true);
            }
            if (linha.getIdentificador().equals(identificadorResultado)) {
                existeIdentificadorResultado.set(true);
            }
            if (linha.getIdentificador().equals(identificadorAliquota)) {
                existeIdentificadorAliquota.set(true);
            }
            if (linha.getIdentificador().equals(identificadorValorVenalTerritorial)) {
                existeIdentificadorValorTerritorial.set(true);
            }
            if (linha.getIdentificador().equals(identificadorValorVenalPredial)) {
                existeIdentificadorValorPredial.set(true);
            }
            if (linha.getIdentificador().equals(identificadorValorVenalTerritorialITBI)) {
                existeIdentificadorValorTerritorialITBI.set(true);
            }
            if (linha.getIdentificador().equals(identificadorValorVenalPredialITBI)) {
                existeIdentificadorValorPredialITBI.set(true);
            }
            if (linha.getIdentificador().equals(identificadorRenuncia)) {
                existeIdentificadorRenuncia.set(true);
            }
            if (linha.getIdentificador().equals(identificadorIsencao)) {
                existeIdentificadorIsencao.set(true);
            }
            // $debug$ is replaced first, so any text it inserts also passes through the later
            // $identificador$, $expressao$ and $obrigatorio$ replacements.
            stringBuilder.append(
                templateFuncao.replace("$debug$", identificadorDebug)
                    .replace("$identificador$", linha.getIdentificador())
                    .replace("$expressao$", parse(linha))
                    .replace("$obrigatorio$", condicaoObrigatoria(linha))
            )
                .append(String.format("; %n"));
        });
        if (isNotBlank(identificadorBaseCalculo) && !existeIdentificadorBase.get()) {
            throw new CalculoException("Identificador da base não configurada no cálculo, verifique o script configurado.");
        }
        if (!existeIdentificadorResultado.get()) {
            throw new CalculoException("Identificador do resultado não configurado no cálculo, verifique o script configurado.");
        }
        if (isNotBlank(identificadorAliquota) && !existeIdentificadorAliquota.get()) {
            throw new CalculoException("Identificador da alíquota não configurado no cálculo, verifique o script configurado.");
        }
        if (isNotBlank(identificadorValorVenalTerritorial) && !existeIdentificadorValorTerritorial.get()) {
            throw new CalculoException("Identificador da valor venal territorial não configurado no cálculo, verifique o script configurado.");
        }
        if (isNotBlank(identificadorValorVenalPredial) && !existeIdentificadorValorPredial.get()) {
            throw new CalculoException("Identificador da valor venal predial não configurado no cálculo, verifique o script configurado.");
        }
        if (isNotBlank(identificadorValorVenalTerritorialITBI) && !existeIdentificadorValorTerritorialITBI.get()) {
            throw new CalculoException("Identificador da valor venal territorial (ITBI) não configurado no cálculo, verifique o script configurado.");
        }
        if (isNotBlank(identificadorValorVenalPredialITBI) && !existeIdentificadorValorPredialITBI.get()) {
            throw new CalculoException("Identificador da valor venal predial (ITBI) não configurado no cálculo, verifique o script configurado.");
        }
        if (StringUtils.isNotBlank(identificadorRenuncia) && !existeIdentificadorRenuncia.get()) {
            throw new CalculoException("Identificador da renúncia não configurado no cálculo, verifique o script configurado.");
        }
        if (StringUtils.isNotBlank(identificadorIsencao) && !existeIdentificadorIsencao.get()) {
            throw new CalculoException("Identificador da isenção não configurado no cálculo, verifique o script configurado.");
        }
        // The condition guard comes before any call, so when the condition function is false the
        // generated code returns before the result function runs.
        if (isNotBlank(identificadorCondicao)) {
            stringBuilder.append(String.format(" if (falso(%s())) {return;} %n", identificadorCondicao));
        }
        // Calls are emitted in a fixed order: result, base, aliquota, the four venal values,
        // renuncia, isencao. For example, with result "total" and base "base", the tail is
        // "total();" followed by "base();".
        stringBuilder.append(String.format("%s(); %n", identificadorResultado));
        if (isNotBlank(identificadorBaseCalculo)) {
            stringBuilder.append(String.format("%s(); %n", identificadorBaseCalculo));
        }
        if (isNotBlank(identificadorAliquota)) {
            stringBuilder.append(String.format("%s(); %n", identificadorAliquota));
        }
        if (isNotBlank(identificadorValorVenalTerritorial)) {
            stringBuilder.append(String.format("%s(); %n", identificadorValorVenalTerritorial));
        }
        if (isNotBlank(identificadorValorVenalPredial)) {
            stringBuilder.append(String.format("%s(); %n", identificadorValorVenalPredial));
        }
        if (isNotBlank(identificadorValorVenalTerritorialITBI)) {
            stringBuilder.append(String.format("%s(); %n", identificadorValorVenalTerritorialITBI));
        }
        if (isNotBlank(identificadorValorVenalPredialITBI)) {
            stringBuilder.append(String.format("%s(); %n", identificadorValorVenalPredialITBI));
        }
        if (StringUtils.isNotBlank(identificadorRenuncia)) {
            stringBuilder.append(String.format("%s(); %n", identificadorRenuncia));
        }
        if (StringUtils.isNotBlank(identificadorIsencao)) {
            stringBuilder.append(String.format("%s(); %n", identificadorIsencao));
        }
        return stringBuilder.toString();
    }

    /**
     * Scans the condition and both branches even for lines that are not conditional; a null branch
     * is formatted as the text null, which has no # and adds nothing. Only names found in
     * identificadores are kept. The HashSet removes repeats, so "#a + #a + #z" with list [a]
     * yields one fragment, and the joined fragments follow no defined order.
     */
    private static String extractIdentificadores(List<String> identificadores, CalculoScriptBase linha) {
        String templateFuncao = readResourceAsString(TEMPLATE_FUNCAO_CALCULO_DEBUG);
        Pattern pattern = Pattern.compile(REGEX_IDENTIFICADOR_LINHA);
        Matcher matcher = pattern.matcher(String.format("%s %s %s", linha.getExpressao(), linha.getExpressaoVerdadeira(), linha.getExpressaoFalsa()));
        Set<String> identificadoresLinhasAnteriores = new HashSet<>();
        while (matcher.find()) {
            if (identificadores.stream().anyMatch(identificador -> identificador.equals(matcher.group(1)))) {
                identificadoresLinhasAnteriores.add(matcher.group(1));
            }
        }
        return identificadoresLinhasAnteriores
            .stream()
            .map(identificador -> templateFuncao.replace("$identificador$", identificador))
            .collect(Collectors.joining(""));
    }

    private static String parse(CalculoScriptBase scriptLinha) {
        return CONDICIONAL.equals(scriptLinha.getTipo())
            ? parseExpressaoCondicional(scriptLinha.getExpressao(), scriptLinha.getExpressaoVerdadeira(), scriptLinha.getExpressaoFalsa())
            : parseExpressao(scriptLinha.getExpressao());
    }

    /**
     * Each anchored pattern rewrites at most one operator per call, the last one that qualifies.
     * For example, "a() = 1" becomes " compareObjectEquals(a() , 1) ".
     */
    private static String parseIdentificadorIgualDiferente(String text) {
        return text
            .replaceAll(REGEX_IDENTIFICADOR_IGUAL, " compareObjectEquals($1,$2) ")
            .replaceAll(REGEX_IDENTIFICADOR_DIFERENTE, " compareObjectNotEquals($1,$2) ");
    }

    /**
     * The order matters. Line references are rewritten first. String comparisons against
     * attributes come next, so they use up their = or <> before the generic comparison pass. Then
     * attributes are wrapped, and e/ou become && and ||. Each replaceAll scans once, so
     * cadastro.zona = "A" ends as comparestringequals(getcampocadastro(cadastro.zona,
     * "cadastro.zona"), "A"), and the quoted copy is not wrapped again.
     */
    private static String parseExpressao(String expressao) {
        String expressaoAlterada = expressao
            .replaceAll(REGEX_IDENTIFICADOR_LINHA, "$1()")
            .replaceAll(REGEX_COMPARADOR_STRING_IGUAL_DIREITA, "comparestringequals($1, $4)")
            .replaceAll(REGEX_COMPARADOR_STRING_IGUAL_ESQUERDA, "comparestringequals($1, $2)")
            .replaceAll(REGEX_COMPARADOR_STRING_DIFERENTE_DIREITA, "comparestringnotequals($1, $4)")
            .replaceAll(REGEX_COMPARADOR_STRING_DIFERENTE_ESQUERDA, "comparestringnotequals($1, $2)")
            .replaceAll(REGEX_ATRIBUTO_CADASTRO, "getcampocadastro($0, \"$0\")")
            .replaceAll(REGEX_IDENTIFICADOR_E, "&&")
            .replaceAll(REGEX_IDENTIFICADOR_OU, "||");
        // each operand of "e"/"ou" gets its own =/<> comparison rewritten
        if (expressaoAlterada.contains("&&")) {
            // Splitting on both && and || means that in a mixed expression every operand is
            // rewritten here. The || loop below covers expressions that use ou without e.
            String[] expressaoAnd = expressaoAlterada.split("&&|\\|\\|");
            for (String e : expressaoAnd) {
                // Each operand is replaced in the text through its trimmed form. For example, "#a
                // = 1 e #b <> 2" ends, ignoring spaces, as "compareObjectEquals(a(),1) &&
                // compareObjectNotEquals(b(),2)".
                expressaoAlterada = expressaoAlterada.trim().replace(e.trim(), parseIdentificadorIgualDiferente(e));
            }
        }
        if (expressaoAlterada.contains("||")) {
            String[] expressaoOr = expressaoAlterada.split("\\|\\|");
            for (String e : expressaoOr) {
                expressaoAlterada = expressaoAlterada.trim().replace(e.trim(), parseIdentificadorIgualDiferente(e));
            }
        }
        // This whole-text pass handles an expression with one comparison and no logical word, such
        // as "#a = 1".
        expressaoAlterada = parseIdentificadorIgualDiferente(expressaoAlterada);
        return expressaoAlterada;
    }

    /**
     * Each part is parsed on its own and joined as "cond ? t : f", so each branch gets its own
     * comparison rewriting.
     */
    private static String parseExpressaoCondicional(String condicional, String expressaoVerdadeira, String expressaoFalsa) {
        return String.format("%s ? %s : %s", parseExpressao(condicional), parseExpressao(expressaoVerdadeira), parseExpressao(expressaoFalsa));
    }
}
