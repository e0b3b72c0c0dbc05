/*
 * Builds the case-insensitive map of report parameters: data about the main Entidade and its
 * address, the current exercicio, and a fixed set of format and mask strings. getParametros
 * resolves the entity's bairro, logradouro and UF. It fails with EloValidationException when the
 * city, bairro or logradouro is missing. The result is cached per tenant id, and doWithParametros
 * hands a map from getParametros to a callback.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.repository.UnidadeFederacaoRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class ImpressaoRelatorioParametroService {
    /**
     * These are the suffixes the Mask_ strings below end with. Time, Date and DateTime carry ';1;
     * ', and the phone, document, CEP, PIS/PASEP and centro de custo masks carry ';0; '.
     */
    private static final String FinalMask_InStr = ";1; ";
    private static final String FinalMask_OutStr = ";0; ";
    private static final String Format_TimeApp = "hh:nn:ss";
    private static final String Format_DateApp = "dd/MM/yyyy";
    private static final String Format_DateTimeApp = "dd/MM/yyyy hh:nn:ss";
    private static final String Format_DateDB = "YYYY-MM-DD";
    private static final String Format_DateAppProtocolo = "MM/dd/yyyy";
    /**
     * The number patterns differ only in decimal places. App forms group digits as '#,###,##0' and
     * DB forms do not; for example, Format_NumberFloatApp_4 keeps four decimals with grouping.
     */
    private static final String Format_PercentFloatApp = "#,###,##0.00%";
    private static final String Format_PercentFloatApp_4 = "#,###,##0.0000%";
    private static final String Format_NumberFloatApp = "#,###,##0.00";
    private static final String Format_NumberFloatDB = "0.00";
    private static final String Format_NumberFloatApp_3 = "#,###,##0.000";
    private static final String Format_NumberFloatDB_3 = "0.000";
    private static final String Format_NumberFloatApp_4 = "#,###,##0.0000";
    private static final String Format_NumberFloatDB_4 = "0.0000";
    private static final String Format_NumberFloatApp_6 = "#,###,##0.000000";
    private static final String Format_NumberFloatDB_6 = "0.000000";
    private static final String Format_NumberFloatApp_7 = "#,###,##0.0000000";
    private static final String Format_NumberFloatDB_7 = "0.0000000";
    private static final String Format_NumberFloatApp_8 = "#,###,##0.00000000";
    private static final String Format_NumberFloatDB_8 = "0.00000000";
    private static final String Format_NumberInt = "0";
    private static final String Format_NumberIntOmit = "#";
    private static final String Format_CPF = "###.###.###-##";
    private static final String Format_CNPJ = "##.###.###/####-##";
    private static final String Mask_Time = "!99:99:99;1; ";
    private static final String Mask_Date = "99/99/9999;1; ";
    private static final String Mask_DateTime = "99/99/9999 !99:99:99;1; ";
    private static final String Mask_Phone = "(99)9999-9999;0; ";
    private static final String Mask_Phone_9_digitos = "(99)99999-9999;0; ";
    private static final String Mask_Phone_DDD = "(99)999999999;0; ";
    private static final String Mask_CNPJ = "99.999.999/9999-99;0; ";
    private static final String Mask_CPF = "999.999.999-99;0; ";
    private static final String Mask_CEP = "99999-999;0; ";
    private static final String Mask_PISPASEP = "999.99999.99-9;0; ";
    private static final String Mask_CentroCusto = "99.99.9999.99.9999.9999.9999;0; ";
    /**
     * Same layouts as the matching Mask_ constants, with X in place of 9 and no suffix; for
     * example, Mask_CEP '99999-999;0; ' becomes CR_Mask_CEP 'XXXXX-XXX'.
     */
    private static final String CR_Mask_Time = "!XX:XX:XX";
    private static final String CR_Mask_Date = "XX/XX/XXXX";
    private static final String CR_Mask_Phone = "(XX)XXXX-XXXX";
    private static final String CR_Mask_Phone_9_digitos = "(XX)XXXXX-XXXX";
    private static final String CR_Mask_CNPJ = "XX.XXX.XXX/XXXX-XX";
    private static final String CR_Mask_CPF = "XXX.XXX.XXX-XX";
    private static final String CR_Mask_CEP = "XXXXX-XXX";


    /**
     * Injected through the constructor Lombok generates for these final fields. getParametros
     * reads from all five.
     */
    private final ExercicioService exercicioService;
    private final EntidadeRepository entidadeRepository;
    private final BairroRepository bairroRepository;
    private final LogradouroRepository logradouroRepository;
    private final UnidadeFederacaoRepository unidadeFederacaoRepository;

    /**
     * Keyed by the current tenant's id from TenantContextHolder, so each tenant has its own entry.
     * While that entry remains in the impressaoParametros cache, calls return it without rereading
     * the Entidade or its address.
     */
    @Cacheable(value = "impressaoParametros", key = "T(br.com.ralronex.multitenant.filter.TenantContextHolder).getTenant().getId()")
    public Map<String, String> getParametros() {
        Entidade entidade = entidadeRepository.findByEntidadeprincipal();

        // The city id drives both the bairro and logradouro lookups below, so its absence is
        // checked first.
        if (Objects.isNull(entidade.getCidade())) {
            throw new EloValidationException("Não existe cidade cadastrada na entidade principal");
        }

        // Bairro and logradouro are codes on the Entidade, resolved within its city. The %d
        // conversions need integral codes; for example, bairro 12 in city 4 gives "Bairro '12' não
        // cadastrado na cidade '4'".
        Bairro bairro = bairroRepository.findByCidadeIdAndBairro(entidade.getCidade().getId(), entidade.getBairro())
                .orElseThrow(() -> new EloValidationException(String.format("Bairro '%d' não cadastrado na cidade '%d'", entidade.getBairro(), entidade.getCidade().getId())));

        Logradouro logradouro = logradouroRepository.findByCidadeIdAndLogradouro(entidade.getCidade().getId(), entidade.getLogradouro())
                .orElseThrow(() -> new EloValidationException(String.format("Logradouro '%d' não cadastrado na cidade '%d'", entidade.getLogradouro(), entidade.getCidade().getId())));

        // Only the first match of the case-insensitive UF lookup is used. An empty result makes
        // getFirst throw NoSuchElementException instead of an EloValidationException.
        UnidadeFederacao unidadeFederacao = unidadeFederacaoRepository.findByUnidadeFederacaoIgnoreCase(entidade.getUnidadeFederacao()).getFirst();

        // Keys compare without regard to case, so get("cep") finds the CEP entry. A later put
        // whose key differs only in case overwrites the earlier value.
        Map<String, String> parametros = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parametros.put("Exercicio", String.valueOf(exercicioService.getExercicio()));
        parametros.put("Entidade", String.valueOf(entidade.getId()));
        parametros.put("NomeEntidade", entidade.getNome());
        parametros.put("CNPJ", entidade.getCnpj());
        parametros.put("Desc_UF", entidade.getUnidadeFederacao());
        // Desc_UF holds the UF code stored on the Entidade, while DescUF holds the description of
        // the matching UnidadeFederacao row.
        parametros.put("DescUF", unidadeFederacao.getDescricao());
        parametros.put("MunicipioCidade", String.valueOf(entidade.getCidade().getId()));
        parametros.put("Cidade", entidade.getCidade().getDescricao());
        parametros.put("MunicipioBairro", String.valueOf(entidade.getBairro()));
        parametros.put("Bairro", bairro.getDescricao());
        parametros.put("MunicipioLogradouro", String.valueOf(entidade.getLogradouro()));
        parametros.put("Logradouro", logradouro.getDescricao());
        parametros.put("Numero", entidade.getNumero());
        parametros.put("Complemento", entidade.getComplemento());
        parametros.put("CEP", entidade.getCep());
        parametros.put("Telefone", entidade.getTelefone());
        parametros.put("nvl", "coalesce");

        // The format and mask entries go in last, so any of them would overwrite an entity key
        // equal to it ignoring case.
        preencherParametrosMask(parametros);

        return parametros;
    }

    /**
     * Most keys match the constant names, but phone masks are published under Fone; for example,
     * Mask_Phone goes under Mask_Fone and CR_Mask_Phone_9_digitos goes under
     * CR_Mask_Fone_9_Digitos.
     */
    private void preencherParametrosMask(Map<String, String> parametros) {
        parametros.put("Format_TimeApp", Format_TimeApp);
        parametros.put("Format_DateApp", Format_DateApp);
        parametros.put("Format_DateTimeApp", Format_DateTimeApp);
        parametros.put("Format_DateDB", Format_DateDB);
        parametros.put("Format_PercentFloatApp", Format_PercentFloatApp);
        parametros.put("Format_NumberFloatApp", Format_NumberFloatApp);
        parametros.put("Format_NumberFloatApp_3", Format_NumberFloatApp_3);
        parametros.put("Format_NumberFloatApp_4", Format_NumberFloatApp_4);
        parametros.put("Format_NumberFloatApp_6", Format_NumberFloatApp_6);
        parametros.put("Format_NumberFloatApp_7", Format_NumberFloatApp_7);
        parametros.put("Format_NumberFloatApp_8", Format_NumberFloatApp_8);
        parametros.put("Format_NumberFloatDB", Format_NumberFloatDB);
        parametros.put("Format_NumberInt", Format_NumberInt);
        parametros.put("Mask_Time", Mask_Time);
        parametros.put("Mask_Date", Mask_Date);
        parametros.put("Mask_DateTime", Mask_DateTime);
        parametros.put("Mask_Fone", Mask_Phone);
        parametros.put("Mask_Fone_9_digitos", Mask_Phone_9_digitos);
        parametros.put("Mask_Fone_DDD", Mask_Phone_DDD);
        parametros.put("Mask_CNPJ", Mask_CNPJ);
        parametros.put("Mask_CPF", Mask_CPF);
        parametros.put("Mask_CEP", Mask_CEP);
        parametros.put("Mask_PISPASEP", Mask_PISPASEP);
        parametros.put("Mask_CentroCusto", Mask_CentroCusto);
        parametros.put("FinalMask_InStr", FinalMask_InStr);
        parametros.put("FinalMask_OutStr", FinalMask_OutStr);
        parametros.put("CR_Mask_Time", CR_Mask_Time);
        parametros.put("CR_Mask_Date", CR_Mask_Date);
        parametros.put("CR_Mask_Fone", CR_Mask_Phone);
        parametros.put("CR_Mask_Fone_9_Digitos", CR_Mask_Phone_9_digitos);
        parametros.put("CR_Mask_CNPJ", CR_Mask_CNPJ);
        parametros.put("CR_Mask_CPF", CR_Mask_CPF);
        parametros.put("CR_Mask_CEP", CR_Mask_CEP);
    }

    /**
     * An EloValidationException from getParametros reaches the caller before the consumer runs.
     */
    public void doWithParametros(Consumer<Map<String, String>> parametros) {
        parametros.accept(getParametros());
    }
}
