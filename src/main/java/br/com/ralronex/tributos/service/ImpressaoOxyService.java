/*
 * Turns a flat map of string parameters into a printed PDF. A per-tenant feature toggle is checked
 * first. The "tipoImpressao" entry then picks a request type, and the whole map is bound onto a
 * new request bean by property name, ignoring case. The bean goes to the matching report service,
 * and the returned bytes are wrapped with a file name built from the request's identifying fields.
 * Collaborators are injected through the Lombok-generated constructor, and no state is kept
 * between calls.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.ImpressaoGenericaRetorno;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.enums.TipoImpressaoGenerica;
import br.com.ralronex.tributos.service.relatorio.ImprimeBoletoOxyService;
import br.com.ralronex.tributos.service.relatorio.ImprimeCarneOxyService;
import br.com.ralronex.tributos.service.relatorio.ImprimeDebitoOxyService;
import br.com.ralronex.tributos.service.relatorio.ImprimeDocumentoOxyService;
import br.com.ralronex.tributos.service.relatorio.ImprimeSituacaoCadastralOxyService;
import br.com.ralronex.tributos.ws.domain.ImprimeBoletoEnvio;
import br.com.ralronex.tributos.ws.domain.ImprimeCarneEnvio;
import br.com.ralronex.tributos.ws.domain.ImprimeDebitosEnvio;
import br.com.ralronex.tributos.ws.domain.ImprimeDocumentoEnvio;
import br.com.ralronex.tributos.ws.domain.ImprimeSituacaoCadastralEnvio;

import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.stereotype.Service;
import org.springframework.validation.DataBinder;

@Service
@Slf4j
@RequiredArgsConstructor
public class ImpressaoOxyService {
  /**
   * Report services that each return a PDF as a byte array for their request type; the boleto
   * service serves both the BOLETO and BOLETO_ITBI cases.
   */
  private final ImprimeCarneOxyService imprimeCarneOxyService;
  private final ImprimeBoletoOxyService imprimeBoletoOxyService;
  private final ImprimeDebitoOxyService imprimeDebitoOxyService;
  private final ImprimeDocumentoOxyService imprimeDocumentoOxyService;
  private final ImprimeSituacaoCadastralOxyService imprimeSituacaoCadastralOxyService;

  /**
   * Queried on every call, so disabling the toggle blocks printing for that tenant without a
   * restart.
   */
  private final FeatureToggleClient featureToggleClient;

  /**
   * The toggle check runs before any parameter is read, so a disabled tenant gets the validation
   * error even when the map is empty or malformed.
   */
  public ImpressaoGenericaRetorno impressaoGenerica(Map<String, String> params) {
    if (!featureToggleClient.isFeatureEnabledByTenant(
        Modulo.OXY_TRIBUTOS, FeatureToggleEnum.USE_REPORT_SERVER.name())) {
      throw new EloValidationException(
          "Impressão nativa via Oxy Tributos não habilitada para este tenant.");
    }

    // This lookup is case-sensitive on both the key and the enum name, unlike bind. A missing key
    // passes null, which makes Enum.valueOf throw NullPointerException, and an unknown name makes
    // it throw IllegalArgumentException.
    TipoImpressaoGenerica tipoImpressao =
        TipoImpressaoGenerica.valueOf(params.get("tipoImpressao"));
    switch (tipoImpressao) {
      case CARNE:
        return imprimeCarne(bind(params, new ImprimeCarneEnvio()));
      case BOLETO:
        return imprimeBoleto(bind(params, new ImprimeBoletoEnvio()));
      case BOLETO_ITBI:
        // Binds to the same request type as BOLETO but calls the ITBI print method, and the file
        // is named from the bloqueto field.
        return imprimeBoletoItbi(bind(params, new ImprimeBoletoEnvio()));
      case EXTRATO_DEBITOS:
        return imprimeExtratoDebitos(bind(params, new ImprimeDebitosEnvio()));
      case DOCUMENTO:
        return imprimeDocumento(bind(params, new ImprimeDocumentoEnvio()));
      case SITUACAO_CADASTRAL:
        return imprimeSituacaoCadastral(bind(params, new ImprimeSituacaoCadastralEnvio()));
      // Reached by any TipoImpressaoGenerica constant without a case above.
      default:
        throw new EloValidationException(
            String.format("Tipo de impressão %s não implementado", tipoImpressao.getDescricao()));
    }
  }

  /**
   * Copies into target every map entry whose key equals a bean property name, ignoring case, so
   * "CARNE=5" sets property carne. Keys with no matching property are dropped. If two keys differ
   * only in case, the TreeMap keeps the first key seen with the value of the last one put.
   */
  private <T> T bind(Map<String, String> params, T target) {
    // Para ignorar Case
    Map<String, String> caseInsensitiveParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    caseInsensitiveParams.putAll(params);

    BeanWrapper beanWrapper = new BeanWrapperImpl(target);
    MutablePropertyValues propertyValues = new MutablePropertyValues();

    for (PropertyDescriptor descriptor : beanWrapper.getPropertyDescriptors()) {
      String propertyName = descriptor.getName();
      if (caseInsensitiveParams.containsKey(propertyName)) {
        propertyValues.add(propertyName, caseInsensitiveParams.get(propertyName));
      }
    }

    // DataBinder converts each string to the property type. A value that fails conversion is
    // reported as a validation error.
    DataBinder binder = new DataBinder(target);
    binder.bind(propertyValues);
    // Only the first field error is reported; e.g. "abc" for a numeric property yields "Parâmetro
    // carne inválido."
    if (binder.getBindingResult().hasFieldErrors()) {
      throw new EloValidationException(
          String.format(
              "Parâmetro %s inválido.", binder.getBindingResult().getFieldError().getField()));
    }

    return target;
  }

  private ImpressaoGenericaRetorno imprimeCarne(ImprimeCarneEnvio params) {
    byte[] pdf = imprimeCarneOxyService.imprimeCarne(params);

    // %d needs an integral value; carne 123 gives "carne_123.pdf", and a null carne prints as
    // "carne_null.pdf".
    String fileName = String.format("carne_%d.pdf", params.getCarne());

    return new ImpressaoGenericaRetorno(pdf, fileName);
  }

  private ImpressaoGenericaRetorno imprimeBoleto(ImprimeBoletoEnvio params) {
    byte[] pdf = imprimeBoletoOxyService.imprimeBoleto(params);

    // %s uses the value's string form, whatever type getBoletos returns.
    String fileName = String.format("boleto_%s.pdf", params.getBoletos());

    return new ImpressaoGenericaRetorno(pdf, fileName);
  }

  private ImpressaoGenericaRetorno imprimeBoletoItbi(ImprimeBoletoEnvio params) {
    byte[] pdf = imprimeBoletoOxyService.imprimeBoletoItbi(params);

    String fileName = String.format("bloquetoItbi_%d.pdf", params.getBloqueto());

    return new ImpressaoGenericaRetorno(pdf, fileName);
  }

  private ImpressaoGenericaRetorno imprimeExtratoDebitos(ImprimeDebitosEnvio params) {
    byte[] pdf = imprimeDebitoOxyService.imprimeExtratoDebitos(params);

    // tipoCadastro 1 and cadastroGeral 42 give "extrato_debitos_1_42.pdf".
    String fileName =
        String.format(
            "extrato_debitos_%d_%d.pdf", params.getTipoCadastro(), params.getCadastroGeral());

    return new ImpressaoGenericaRetorno(pdf, fileName);
  }

  private ImpressaoGenericaRetorno imprimeDocumento(ImprimeDocumentoEnvio params) {
    byte[] pdf = imprimeDocumentoOxyService.imprimeDocumento(params);

    // Exercicio 2020, tipoDocumento 3 and documento 7 give "documento_2020_3_7.pdf".
    String fileName =
        String.format(
            "documento_%d_%d_%d.pdf",
            params.getExercicio(), params.getTipoDocumento(), params.getDocumento());

    return new ImpressaoGenericaRetorno(pdf, fileName);
  }

  private ImpressaoGenericaRetorno imprimeSituacaoCadastral(ImprimeSituacaoCadastralEnvio params) {
    byte[] pdf = imprimeSituacaoCadastralOxyService.imprimeSituacaoCadastral(params);

    // Later rules override earlier ones. The plain name is used when neither identifier is given,
    // and cnpjCpf replaces it when it is not blank.
    String fileName = "situacao_cadastral.pdf";
    if (StringUtils.isNotBlank(params.getCnpjCpf()))
      fileName = String.format("situacao_cadastral_%s.pdf", params.getCnpjCpf());
    // The cadastro pair wins over cnpjCpf when both are present; e.g. cnpjCpf "123", tipoCadastro
    // 1 and cadastroGeral 9 give "situacao_cadastral_1_9.pdf".
    if (Objects.nonNull(params.getTipoCadastro()) && Objects.nonNull(params.getCadastroGeral()))
      fileName =
          String.format(
              "situacao_cadastral_%d_%d.pdf", params.getTipoCadastro(), params.getCadastroGeral());

    return new ImpressaoGenericaRetorno(pdf, fileName);
  }
}
