/*
 * Abstract base for the objects that calculation expressions call into: it offers numeric helpers
 * (rounding, min, powers, roots), date helpers, case-insensitive comparisons, lookups of boletim
 * answers on a CadastroDTO and lookups in value tables, most of them labelled by
 * AutoCompleteDetail. Computed results are stored with put and read back with get in the shared
 * cache map, which also holds the running total that buscatotalcadastroporsegmento keeps. Each
 * lookup records what it read through addTrace under the key in registroTraceAtual, but only while
 * traceAtivo is on and that key is not blank. aceitaCampoNulo decides whether getcampocadastro
 * rejects null fields, and calculoTabelaValores must be set before tabelavalores is used.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;
import br.com.ralronex.tributos.calculo.annotations.AutoCompleteParameter;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.exception.TabelaValorException;
import br.com.ralronex.tributos.calculo.service.CalculoTabelaValores;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.Boolean.FALSE;
import static java.math.RoundingMode.HALF_DOWN;
import static java.time.format.DateTimeFormatter.ISO_LOCAL_DATE;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.joining;

public abstract class CalculoContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalculoContext.class);

    /**
     * Groups 1, 2 and 3 capture year, month and day; extraiCampoData passes the group number, and
     * because it uses find the pattern may sit anywhere in the text, so a yyyy-MM-dd value
     * followed by a time still yields its parts.
     */
    private static final String REGEX_DATA = "([0-9]{4})-([0-9]{2})-([0-9]{2})";

    /**
     * Key of the running total inside the same cache map as computed values, so a put under this
     * name replaces the total.
     */
    private static final String CACHE_TOTAL_POR_CADASTRO = "buscatotalporcadastro";

    /**
     * Taken from the system clock when the context is built; the setter can replace it.
     */
    @Getter
    @Setter
    protected Integer exercicioatual = LocalDate.now().getYear();

    @Getter
    @Setter
    protected Integer exercicioCalculo;

    @Getter
    @Setter
    protected String registroTraceAtual = "";

    /**
     * Only FALSE switches tracing off; since FALSE.equals(null) is false, a null value leaves
     * addTrace recording.
     */
    @Getter
    @Setter
    protected Boolean traceAtivo = FALSE;

    @Getter
    @Setter
    protected CalculoTabelaValores calculoTabelaValores;

    /**
     * Chooses whether buscatotalcadastroporsegmento adds to the running total or only reads it.
     */
    @Getter
    @Setter
    protected Boolean acumula = FALSE;

    /**
     * Read by logCampo; like traceAtivo, only FALSE triggers the check, so a null value also lets
     * null fields through.
     */
    @Getter
    @Setter
    protected Boolean aceitaCampoNulo = FALSE;

    /**
     * Insertion-ordered store of named results; put rejects infinite values, while null and NaN
     * are stored.
     */
    @Getter
    @Setter
    protected Map<String, Double> cache = new LinkedHashMap<>();

    /**
     * Trace entries grouped by the registroTraceAtual in force at each lookup, each list kept in
     * call order.
     */
    @Getter
    @Setter
    protected Map<String, List<VariavelDTO>> trace = new LinkedHashMap<>();

    @AutoCompleteDetail(
            label = "Retorna se o cadastro possui uma isenção com o código informado"
    )
    public Double existeisencao(@AutoCompleteParameter("cadastro") CadastroDTO cadastro, @AutoCompleteParameter("isencao") Long isencao) {
        // Reports the match as 1 or 0 so it follows the same numeric convention that verdadeiro
        // and falso test.
        return cadastro.getIsencoes().stream()
                .filter(cadastroIsencao -> cadastroIsencao.getIsencao().equals(isencao))
                .findFirst()
                .map(cadastroIsencao -> 1D)
                .orElse(0D);
    }

    /**
     * longValue drops the fraction, so 12.9 is looked up as code 12.
     */
    public Double existeisencao(CadastroDTO cadastro, Double isencao) {
        return existeisencao(cadastro, isencao.longValue());
    }

    public Double existeisencao(CadastroDTO cadastro, Integer isencao) {
        return existeisencao(cadastro, isencao.longValue());
    }

    /**
     * An absent key returns null, and that null is still traced and logged.
     */
    public Double get(String key) {
        Double valor = cache.get(key);
        addTrace(registroTraceAtual, String.format("#%s", key), valor);
        LOGGER.trace("CAMPO do calculo: {}, valor: {}", key, valor);
        return valor;
    }

    public Double castExpressaoCalculoToDouble(String key, Object expressao) {
        // Text may use a comma as decimal separator: "1,5" becomes "1.5" and then 1.5.
        if (expressao instanceof String) {
            try {
                String texto = (String) expressao;
                return Double.valueOf(texto.replaceAll(",", "."));
            } catch (NumberFormatException e) {
                throw new CalculoException(String.format("A expressão \"%s\" (%s) não pôde ser convertida numérico.", expressao, key));
            }
        }
        // Booleans map to 1 or 0; null stays null; any other object is parsed from its toString,
        // and a parse failure on that path is not wrapped in CalculoException.
        if (expressao instanceof Boolean) return ((Boolean) expressao) ? 1D : 0D;
        return Optional.ofNullable(expressao)
                .map(ex -> Double.valueOf(ex.toString()))
                .orElse(null);
    }

    public void put(String key, Double valor) {
        // Catches results such as 1/0.0; NaN is not infinite and is stored.
        if (Objects.nonNull(valor) && valor.isInfinite()) {
            throw new CalculoException(String.format("Resultado da expressão \"%s\" foi \"%s\". Verifique se a função executa divisão por zero ou se os valores são muito grandes.", key, valor));
        }
        this.cache.put(key, valor);
    }

    @AutoCompleteDetail(
            label = "Retorna se o valor é verdadeiro"
    )
    public boolean verdadeiro(@AutoCompleteParameter("valor") Double valor) {
        // Exact comparison with 1, so 1.0 is true while 0.999 and 2 are false; a null argument
        // fails when it is unboxed.
        return BigDecimal.valueOf(valor)
                .compareTo(BigDecimal.valueOf(1)) == 0;
    }

    @AutoCompleteDetail(
            label = "Retorna se o valor é falso"
    )
    public boolean falso(@AutoCompleteParameter("valor") Double valor) {
        // Only exact zero counts as false, so a value such as 0.5 is neither verdadeiro nor falso.
        return BigDecimal.valueOf(valor)
                .compareTo(BigDecimal.ZERO) == 0;
    }

    @AutoCompleteDetail(
            label = "Arredonda o valor para duas casas decimais"
    )
    public Double arredonda(@AutoCompleteParameter("valor") Double valor) {
        return arredonda(valor, 2);
    }

    @AutoCompleteDetail(
            label = "Arredonda o valor para o número de casas informados"
    )
    public Double arredonda(@AutoCompleteParameter("valor") Double valor, @AutoCompleteParameter("numeroCasas") Integer casas) {
        // BigDecimal.valueOf uses the shortest decimal text of the double, so 2.345 stays exactly
        // 2.345, and HALF_DOWN sends the tie toward zero: 2.345 gives 2.34, 2.346 gives 2.35,
        // -2.345 gives -2.34; a negative casas rounds to tens, so 125 with -1 gives 120.
        return BigDecimal.valueOf(valor).setScale(casas, HALF_DOWN).doubleValue();
    }

    public Double arredonda(Integer valor) {
        return arredonda(valor, 2);
    }

    public Double arredonda(Integer valor, Integer casas) {
        // For integers a positive scale only appends zeros; rounding happens only with a negative
        // casas.
        return BigDecimal.valueOf(valor).setScale(casas, HALF_DOWN).doubleValue();
    }

    @AutoCompleteDetail(
            label = "Retorna o menor entre dois valores"
    )
    public Double menorvalor(@AutoCompleteParameter("valor1") Double valor1, @AutoCompleteParameter("valor2") Double valor2) {
        return Double.min(valor1, valor2);
    }

    /**
     * The mixed Integer and Double overloads all widen to double before Double.min.
     */
    public Double menorvalor(Integer valor1, Integer valor2) {
        return Double.min(valor1, valor2);
    }

    public Double menorvalor(Double valor1, Integer valor2) {
        return Double.min(valor1, valor2);
    }

    public Double menorvalor(Integer valor1, Double valor2) {
        return Double.min(valor1, valor2);
    }

    @AutoCompleteDetail(
            label = "Retorna a raiz quadrada do número"
    )
    public Double raizquadrada(@AutoCompleteParameter("valor") Double valor) {
        // A negative input returns NaN, which put accepts.
        return Math.sqrt(valor);
    }

    public Double raizquadrada(Integer valor) {
        return Math.sqrt(valor);
    }

    @AutoCompleteDetail(
            label = "Retorna o resultado da exponenciação entre os dois valores"
    )
    public Double exponenciacao(@AutoCompleteParameter("valor") Double valor, @AutoCompleteParameter("exponencial") Integer exponencial) {
        return Math.pow(valor, exponencial);
    }

    public Double exponenciacao(Integer valor, Integer exponencial) {
        return Math.pow(valor, exponencial);
    }

    public Double exponenciacao(Double valor, Double exponencial) {
        return Math.pow(valor, exponencial);
    }

    public Double exponenciacao(Integer valor, Double exponencial) {
        return Math.pow(valor, exponencial);
    }

    @AutoCompleteDetail(
            label = "Eleva o valor ao quadrado"
    )
    public Double quadrado(@AutoCompleteParameter("valor") Double valor) {
        // The literal 2 is an Integer, so this reaches exponenciacao(Double, Integer).
        return exponenciacao(valor, 2);
    }

    public Double quadrado(Integer valor) {
        return exponenciacao(valor, 2);
    }

    /**
     * Each overload returns its argument unchanged after logCampo, so the caller keeps the field's
     * own type while the read is traced and checked for null.
     */
    public Double getcampocadastro(Double campo, String nomeCampo) {
        logCampo(campo, nomeCampo);
        return campo;
    }

    public Long getcampocadastro(Long campo, String nomeCampo) {
        logCampo(campo, nomeCampo);
        return campo;
    }

    public Integer getcampocadastro(Integer campo, String nomeCampo) {
        logCampo(campo, nomeCampo);
        return campo;
    }

    public String getcampocadastro(String campo, String nomeCampo) {
        logCampo(campo, nomeCampo);
        return campo;
    }

    private void logCampo(Object campo, String nomeCampo) {
        // Tracing comes before the null check so a rejected null still appears in the trace.
        addTrace(registroTraceAtual, nomeCampo, campo);
        LOGGER.trace("CAMPO: {}, valor: {}", nomeCampo, campo);
        if (Objects.isNull(campo)) {
            LOGGER.error("CAMPO {} nulo", nomeCampo);
            if (FALSE.equals(aceitaCampoNulo)) {
                throw new CalculoException(String.format("Campo %s nulo.", nomeCampo));
            }
        }
    }

    public Double tabelavalores(String nomeTabela, Object... parametros) {
        // A null result from the table is treated as no row found rather than passed on.
        Double valor = calculoTabelaValores.calculaTabelaValores(nomeTabela, parametros);
        if (Objects.isNull(valor)) {
            // Nulls appear as "nulo"; with parameters "A" and null the message shows "A, nulo",
            // and a null or empty array joins to an empty text that the next line turns into
            // "nulo".
            String paramStr = ofNullable(parametros)
                    .stream()
                    .flatMap(Stream::of)
                    .map(p -> Objects.isNull(p) ? "nulo" : p.toString())
                    .collect(joining(", "));
            if (StringUtils.isEmpty(paramStr)) paramStr = "nulo";
            throw new TabelaValorException(String.format("Resultado não encontrado na tabela de valor \"%s\". Parâmetros: \"%s\".", nomeTabela, paramStr));
        }
        // Only a value that was found is traced.
        addTrace(registroTraceAtual, String.format("tabelavalores(\"%s\")", nomeTabela), valor);
        return valor;
    }

    public Double campo(CadastroDTO cadastro, String identificador) {
        // Double.valueOf does not accept a comma separator, so an answer of "1,5" fails here,
        // unlike castExpressaoCalculoToDouble.
        return Double.valueOf(campotexto(cadastro, identificador));
    }

    public Integer campointeiro(CadastroDTO cadastro, String identificador) {
        // Integer.valueOf accepts only whole-number text, so "10.0" throws NumberFormatException.
        return Integer.valueOf(campotexto(cadastro, identificador));
    }

    public String campotexto(CadastroDTO cadastro, String identificador) {
        return campotexto(cadastro, identificador, null);
    }

    public Double campo(CadastroDTO cadastro, String identificador, Object valorDefault) {
        return Double.valueOf(campotexto(cadastro, identificador, valorDefault));
    }

    public Integer campointeiro(CadastroDTO cadastro, String identificador, Object valorDefault) {
        return Integer.valueOf(campotexto(cadastro, identificador, valorDefault));
    }

    public String campotexto(CadastroDTO cadastro, String identificador, Object valorDefault) {
        // A missing key takes a new RespostaDTO instead of failing, so its value goes through the
        // null check below.
        String valor = cadastro.getBoletim().getOrDefault(identificador.toLowerCase(), new RespostaDTO()).getValor();
        if (Objects.isNull(valor)) {
            // The default is used only when the stored value is null; it is turned into text with
            // toString, so 0 becomes "0", and the trace shows that substituted value.
            if (Objects.isNull(valorDefault)) {
                throw new CalculoException(String.format("Campo do boletim \"%s\" nulo", identificador));
            } else {
                valor = valorDefault.toString();
            }
        }
        addTrace(registroTraceAtual, String.format("campo(cadastro, \"%s\")", identificador), valor);
        LOGGER.trace("Campo do boletim {}, valor {}", identificador, valor);
        return valor;

    }

    public Double valoralternativa(CadastroDTO cadastro, String identificador) {
        // The key is lower-cased, like campotexto, because boletim keys are lower case.
        RespostaDTO resposta = cadastro.getBoletim().get(identificador.toLowerCase());
        // Unlike campotexto there is no default: a missing entry and an entry without a
        // multiple-choice value fail with different messages.
        if (Objects.isNull(resposta)) {
            throw new CalculoException(String.format("Campo do boletim \"%s\" nulo", identificador));
        }
        if (Objects.isNull(resposta.getAlternativaValor())) {
            throw new CalculoException(String.format("Campo do boletim \"%s\" não possui valor de múltipla escolha", identificador));
        }
        addTrace(registroTraceAtual, String.format("valoralternativa(cadastro, \"%s\")", identificador), resposta.getAlternativaValor());
        LOGGER.trace("Campo do boletim {}, valor alternativa {}", identificador, resposta.getAlternativaValor());
        return resposta.getAlternativaValor();
    }

    protected void addTrace(String identificador, String variavel, Object valor) {
        // registroTraceAtual starts as "", so nothing is recorded until a caller sets a non-blank
        // identifier.
        if (FALSE.equals(traceAtivo) || StringUtils.isBlank(identificador)) return;
        VariavelDTO variavelDTO = new VariavelDTO();
        variavelDTO.setVariavel(variavel);
        variavelDTO.setValor(valor);
        // Lists are created on first use per identifier and appended afterwards, so repeated reads
        // of the same variable are all kept.
        if (trace.containsKey(identificador)) {
            trace.get(identificador).add(variavelDTO);
        } else {
            List<VariavelDTO> variaveis = new ArrayList<>();
            variaveis.add(variavelDTO);
            trace.put(identificador, variaveis);
        }
    }

    public boolean comparestringequals(String a, String b) {
        // Case-insensitive, so "Sim" equals "SIM"; a null first argument throws.
        return a.equalsIgnoreCase(b);
    }

    public boolean comparestringnotequals(String a, String b) {
        return !a.equalsIgnoreCase(b);
    }

    public boolean compareObjectEquals(Object a, Object b) {

        // Only the first argument's type picks the mode: a String compares as text ignoring case,
        // with b turned into text by String.valueOf.
        if (a instanceof String)
            return comparestringequals(String.valueOf(a), String.valueOf(b));

        // Otherwise both sides are parsed as decimals and compared with compareTo, which ignores
        // scale, so Integer 2 and Double 2.0 are equal.
        return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b))) == 0;
    }

    public boolean compareObjectNotEquals(Object a, Object b) {
        return !compareObjectEquals(a, b);
    }

    @AutoCompleteDetail(
            label = "Extrai o dia da data no formato YYYY-MM-DD"
    )
    public long extraidia(@AutoCompleteParameter("data") String data) {
        // Blank input yields 0 instead of an error, and text without a yyyy-MM-dd part also yields
        // 0 in extraiCampoData.
        if (StringUtils.isBlank(data)) return 0L;
        return extraiCampoData(data, 3);
    }

    @AutoCompleteDetail(
            label = "Extrai o mês da data no formato YYYY-MM-DD"
    )
    public long extraimes(@AutoCompleteParameter("data") String data) {
        if (StringUtils.isBlank(data)) return 0L;
        return extraiCampoData(data, 2);
    }

    @AutoCompleteDetail(
            label = "Extrai o ano da data no formato YYYY-MM-DD"
    )
    public long extraiano(@AutoCompleteParameter("data") String data) {
        if (StringUtils.isBlank(data)) return 0L;
        return extraiCampoData(data, 1);
    }

    @AutoCompleteDetail(
            label = "Retorna a data atual no formato YYYY-MM-DD"
    )
    public String dataatual() {
        // ISO_LOCAL_DATE gives yyyy-MM-dd, the form REGEX_DATA and the extrai functions read back.
        return LocalDate.now().format(ISO_LOCAL_DATE);
    }

    private long extraiCampoData(String data, Integer campo) {
        Pattern pattern = Pattern.compile(REGEX_DATA);
        Matcher matcher = pattern.matcher(data);
        // Long.valueOf drops leading zeros, so a month of "03" becomes 3.
        if (matcher.find()) return Long.valueOf(matcher.group(campo));
        return 0L;
    }

    @AutoCompleteDetail(
            label = "Retorna o ano atual"
    )
    public Integer exercicioatual() {
        return exercicioatual;
    }

    @AutoCompleteDetail(
            label = "Retorna o ano do cálculo"
    )
    public Integer exerciciocalculo() {
        // Null until setExercicioCalculo is called.
        return exercicioCalculo;
    }

    @AutoCompleteDetail(
            label = "Retorna data em dias"
    )
    public long data(@AutoCompleteParameter("data") String data) {
        if (StringUtils.isBlank(data)) return 0L;
        LocalDate formattedDate = DateUtils.stringToLocalDate(data);
        // Counts days since the epoch, so subtracting two results gives the number of days between
        // dates; blank input returns 0.
        return formattedDate.toEpochDay();
    }

    @AutoCompleteDetail(
            label = "Retorna se o cadastro possui o valor de acordo com identificador de boletim informado"
    )
    public boolean camponulo(@AutoCompleteParameter("cadastro") CadastroDTO cadastro, @AutoCompleteParameter("identificador") String identificador) {
        // True when the stored value is null; an absent key falls back to a new RespostaDTO, as in
        // campotexto.
        return Objects.isNull(cadastro.getBoletim().getOrDefault(identificador.toLowerCase(), new RespostaDTO()).getValor());
    }

    @AutoCompleteDetail(
            label = "Retorna se o argumento passado é nulo"
    )
    public <T> boolean nulo(@AutoCompleteParameter("argumento") T argumento) {
        return Objects.isNull(argumento);
    }

    @AutoCompleteDetail(
            label = "Busca valor total do cadastro por segmento"
    )
    public Double buscatotalcadastroporsegmento(@AutoCompleteParameter("formula") Double formula) {
        // With accumulation off the stored total is only read, and the formula value is the
        // fallback when no total has been stored yet.
        if (FALSE.equals(acumula)) {
            return cache.getOrDefault(CACHE_TOTAL_POR_CADASTRO, formula);
        }
        return getTotalPorSegmento(formula);
    }

    public Double getTotalPorSegmento(Double formula) {
        Double valorTotal = cache.getOrDefault(CACHE_TOTAL_POR_CADASTRO, 0D);
        // Example: a stored total of 10 and a formula of 5 store and return 15; a null formula
        // adds 0, and put still rejects an infinite sum.
        valorTotal = valorTotal + ofNullable(formula).orElse(0D);
        put(CACHE_TOTAL_POR_CADASTRO, valorTotal);
        return valorTotal;
    }

    @AutoCompleteDetail(
            label = "Verifica se o texto existe no texto base"
    )
    public boolean contemtexto(@AutoCompleteParameter("textoContido") String textoContido, @AutoCompleteParameter("textoBase") String textoBase) {
        // A blank base always gives false, whatever textoContido is.
        if (StringUtils.isBlank(textoBase)) return false;
        return textoBase.contains(textoContido);
    }

    @AutoCompleteDetail(
            label = "Verifica se o número existe numa lista de números (separados por vírgula)"
    )
    public boolean contemnumero(@AutoCompleteParameter("numeroInteiro") Integer numeroInteiro, @AutoCompleteParameter("textoBase") String textoBase) {
        if (StringUtils.isBlank(textoBase)) return false;
        // Entries are trimmed before parsing, so 2 is found in "1, 2,3"; any entry that is not an
        // integer, including an empty one from ",,", throws NumberFormatException, and a null
        // numeroInteiro never matches.
        return Arrays.stream(textoBase.split(",")).anyMatch(v -> Objects.equals(Integer.valueOf(v.trim()), numeroInteiro));
    }

}
