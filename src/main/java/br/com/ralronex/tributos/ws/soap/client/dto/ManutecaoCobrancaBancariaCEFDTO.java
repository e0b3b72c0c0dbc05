/*
 * Builds the SOAP request for a bank's boleto maintenance service from a Bloqueto, either to
 * register a new boleto (`from`) or to write one off (`fromBaixa`). Each path parses the convênio
 * number first, builds a header, sets a SHA-256/Base64 authentication code on that header, and
 * then builds the body. The inclusion body maps the title, juros, multa, post-due action, payment
 * rules and payer with address from the boleto and its CNAB240 parameters. All helpers are static,
 * and the only instance state is the finished request.
 */
package br.com.ralronex.tributos.ws.soap.client.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.soap.webservice.caixa.manutencao.BaixaBoletoEntradaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.DadosEntradaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.EnderecoType;
import br.com.ralronex.soap.webservice.caixa.manutencao.IncluiBoletoEntradaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.JurosMoraType;
import br.com.ralronex.soap.webservice.caixa.manutencao.MultaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.PagadorType;
import br.com.ralronex.soap.webservice.caixa.manutencao.PagamentoType;
import br.com.ralronex.soap.webservice.caixa.manutencao.PosVencimentoType;
import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoEntradaNegocialType;
import br.com.ralronex.soap.webservice.caixa.manutencao.TIPOTYPE;
import br.com.ralronex.soap.webservice.caixa.manutencao.TituloEntradaType;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240Aceite;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoProtesto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.enums.cnab240.TipoAceite;
import br.com.ralronex.tributos.enums.manutencaobancariacef.AcaoPosVencimento;
import br.com.ralronex.tributos.enums.manutencaobancariacef.OperacaoServico;
import br.com.ralronex.tributos.enums.manutencaobancariacef.SistemaOrigem;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoJurosMora;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoMulta;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoPagamento;
import br.com.ralronex.tributos.enums.manutencaobancariacef.UsuarioServicoSGCP;
import br.com.ralronex.tributos.enums.manutencaobancariacef.VersaoServico;
import br.com.ralronex.tributos.util.BooleanToStringUtils;
import br.gov.obletor.sibar.HEADERBARRAMENTOTYPE;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

@Data
@Slf4j
public class ManutecaoCobrancaBancariaCEFDTO {

    /**
     * Sent as CODIGOMOEDA on every inclusion, whatever the boleto holds.
     */
    private static final Short MOEDA_REAL = 9;
    /**
     * Fallback TIPOESPECIE, used when the CNAB parameters carry no espécie.
     */
    private static final Short ESPECIE_OUTROS = 99;
    /**
     * QUANTIDADEPERMITIDA of the PAGAMENTO block, which only non-hybrid boletos send.
     */
    private static final Short QUANTIDADE_PAGAMENTO_PERMITIDO = 1;
    /**
     * Forced into NUMERODIAS when the boleto allows payment after the due date and no protest
     * applies.
     */
    private static final Short DIAS_BAIXA_MINIMA = 0;
    /**
     * ISO date pattern that DatatypeFactory parses into XML calendars.
     */
    private static final DateTimeFormatter DATETIMEFORMATTER_ANO_MES_DIA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * 14-digit timestamp for the header DATAHORA.
     */
    private static final DateTimeFormatter DATETIMEFORMATER_YYYY_M_MDD_H_HMMSS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Eight-digit due date that goes into the authentication string.
     */
    private static final DateTimeFormatter DATETIMEFORMATER_DD_M_MYYYY = DateTimeFormatter.ofPattern("ddMMyyyy");
    /**
     * Payer text limits, applied after accent stripping and, for address fields, after removing
     * punctuation.
     */
    private static final int MAX_WIDTH_NOME_PAGADOR = 40;
    private static final int MAX_WIDTH_LOGRADOURO = 40;
    private static final int MAX_WIDTH_ENDERECO_PAGADOR = 15;
    private static final int MAX_WIDTH_UF_PAGADOR = 2;
    /**
     * Money values are sent with two decimals, rounded HALF_EVEN.
     */
    private static final int SCALE = 2;
    /**
     * Pad widths of the first two segments in the authentication string.
     */
    private static final int TAM_CODIGO_BENEFICIARIO = 7;
    private static final int TAM_NOSSO_NUMERO = 17;

    /**
     * The only instance field, filled once by from or fromBaixa.
     */
    private ServicoEntradaNegocialType request;

    /**
     * Returns null when either the boleto or the CNAB parameters are null, so callers must check
     * the result. entidade goes on to the hash builder, where its CNPJ is read.
     */
    public static ManutecaoCobrancaBancariaCEFDTO from(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240Caixa,
                                                       final Entidade entidade) {
        if (!Objects.isNull(boleto) && !Objects.isNull(parametrosCNAB240Caixa)) {
            ManutecaoCobrancaBancariaCEFDTO manutecaoCobrancaBancariaCEFDTO = new ManutecaoCobrancaBancariaCEFDTO();
            manutecaoCobrancaBancariaCEFDTO.setRequest(getRequestServicoEntradaNegocial(boleto, parametrosCNAB240Caixa, entidade));
            return manutecaoCobrancaBancariaCEFDTO;
        }
        return null;
    }

    /**
     * Needs no CNAB parameters, because the write-off body carries only the beneficiary code and
     * nosso número.
     */
    public static ManutecaoCobrancaBancariaCEFDTO fromBaixa(Bloqueto boleto, final Entidade entidade) {
        if (Objects.isNull(boleto)) {
            return null;
        }
        ManutecaoCobrancaBancariaCEFDTO dto = new ManutecaoCobrancaBancariaCEFDTO();
        dto.setRequest(getRequestServicoEntradaNegocialBaixa(boleto, entidade));
        return dto;
    }

    /**
     * getConvenio runs first, so a missing or non-numeric convênio fails before anything is built.
     * The header must be set before setAUTENTICACAO is called on getHEADER(). The same number
     * feeds both the hash and the body.
     */
    private static ServicoEntradaNegocialType getRequestServicoEntradaNegocial(final Bloqueto boleto,
                                                                               final ParametroCNAB240 parametrosCNAB240Caixa,
                                                                               final Entidade entidade) {
        ServicoEntradaNegocialType request = new ServicoEntradaNegocialType();
        Integer numeroConvenio = getConvenio(boleto);
        request.setHEADER(getHeader(boleto));
        request.getHEADER().setAUTENTICACAO(generateCodigoAutenticacao(boleto, numeroConvenio, entidade));
        request.setDADOS(getBody(boleto, parametrosCNAB240Caixa, numeroConvenio));
        return request;
    }

    /**
     * Same sequence as the inclusion request, but the hash is taken over an empty due date and a
     * zero value.
     */
    private static ServicoEntradaNegocialType getRequestServicoEntradaNegocialBaixa(final Bloqueto boleto,
                                                                                    final Entidade entidade) {
        ServicoEntradaNegocialType request = new ServicoEntradaNegocialType();
        Integer numeroConvenio = getConvenio(boleto);
        request.setHEADER(getHeaderBaixa(boleto));
        request.getHEADER().setAUTENTICACAO(generateCodigoAutenticacaoBaixa(boleto, numeroConvenio, entidade));
        request.setDADOS(getBodyBaixa(boleto, numeroConvenio));
        return request;
    }

    /**
     * DATAHORA comes from the current local clock, so two requests built in different seconds
     * differ.
     */
    private static HEADERBARRAMENTOTYPE getHeader(Bloqueto boleto) {
        HEADERBARRAMENTOTYPE header = new HEADERBARRAMENTOTYPE();
        header.setVERSAO(getVersaoServico(boleto));
        header.setUSUARIOSERVICO(UsuarioServicoSGCP.SGCBS02P.getValue());
        header.setOPERACAO(OperacaoServico.INCLUI_BOLETO.getValue());
        header.setSISTEMAORIGEM(SistemaOrigem.SIGCB.getValue());
        header.setDATAHORA(LocalDateTime.now().format(DATETIMEFORMATER_YYYY_M_MDD_H_HMMSS));
        return header;
    }

    /**
     * Identical to getHeader except for OPERACAO.
     */
    private static HEADERBARRAMENTOTYPE getHeaderBaixa(Bloqueto boleto) {
        HEADERBARRAMENTOTYPE header = new HEADERBARRAMENTOTYPE();
        header.setVERSAO(getVersaoServico(boleto));
        header.setUSUARIOSERVICO(UsuarioServicoSGCP.SGCBS02P.getValue());
        header.setOPERACAO(OperacaoServico.BAIXA_BOLETO.getValue());
        header.setSISTEMAORIGEM(SistemaOrigem.SIGCB.getValue());
        header.setDATAHORA(LocalDateTime.now().format(DATETIMEFORMATER_YYYY_M_MDD_H_HMMSS));
        return header;
    }

    /**
     * The model and convênio are dereferenced without checks, which holds here because getConvenio
     * already threw if either was null. A null hybrid flag counts as false and selects version
     * 1.2.
     */
    private static String getVersaoServico(Bloqueto boleto) {
        return Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix())
                ? VersaoServico.VERSION_THREE_DOT_TWO.getValue()
                : VersaoServico.VERSION_ONE_DOT_TWO.getValue();
    }

    /**
     * A missing due date becomes an empty string, which the hash pads to eight zeros.
     */
    private static String generateCodigoAutenticacao(Bloqueto boleto, final Integer numeroConvenio, final Entidade entidade) {

        String dataVencimento = Optional.ofNullable(boleto.getDataVencimento())
                .map(vencimento -> vencimento.format(DATETIMEFORMATER_DD_M_MYYYY))
                .orElse("");

        // Rounds to cents and then multiplies by 100. For example, 123.456 becomes 123.46 and then
        // 12346; a missing value becomes 0.
        long valorEmCentavos = Optional.ofNullable(boleto.getValorBloqueto())
                .map(x -> x.setScale(SCALE, RoundingMode.HALF_EVEN))
                .map(x -> x.multiply(BigDecimal.valueOf(100)).longValueExact())
                .orElse(0L);

        return gerarHashAutenticacao(numeroConvenio, ManutecaoCobrancaBancariaCEFDTO.getNossoNumeroByBoleto(boleto), dataVencimento, valorEmCentavos, entidade);
    }

    /**
     * The empty date and zero value become "00000000" and fifteen zeros in the hashed string.
     */
    private static String generateCodigoAutenticacaoBaixa(Bloqueto boleto, final Integer numeroConvenio, final Entidade entidade) {
        return gerarHashAutenticacao(numeroConvenio,
                ManutecaoCobrancaBancariaCEFDTO.getNossoNumeroByBoleto(boleto),
                "",
                0L,
                entidade);
    }

    /**
     * Concatenates five zero-padded fields: convênio (7), nosso número (17), due date (8), value
     * in cents (15) and CNPJ (14). That gives 61 characters when no field is longer than its
     * width. leftPad never truncates, so a longer field lengthens the string. For example,
     * convênio 1234 becomes "0001234". The result is the Base64 of a 32-byte SHA-256 digest, which
     * is 44 characters.
     */
    private static String gerarHashAutenticacao(Integer numeroConvenio,
                                                String nossoNumero,
                                                String dataVencimento,
                                                long valorEmCentavos,
                                                final Entidade entidade) {
        try {
            // A null CNPJ becomes fourteen zeros.
            String autenticacao = String.format("%s%s%s%s%s",
                    StringUtils.leftPad(numeroConvenio.toString(), TAM_CODIGO_BENEFICIARIO, "0"),
                    StringUtils.leftPad(nossoNumero, TAM_NOSSO_NUMERO, "0"),
                    StringUtils.leftPad(dataVencimento, 8, "0"),
                    StringUtils.leftPad(Long.toString(valorEmCentavos), 15, "0"),
                    StringUtils.leftPad(Optional.ofNullable(entidade.getCnpj()).orElse(""), 14, "0"));

            log.debug("gerarHashAutenticacao - Entidade - entidade: {}, cnpj: {}",
                    Optional.ofNullable(entidade).map(Entidade::getId).orElse(0L),
                    Optional.ofNullable(entidade).map(Entidade::getCnpj).orElse("CNPJ não encontrado"));

            // Logs the full pre-hash string at debug level.
            log.debug("gerarHashAutenticacao - Autenticação: {}", autenticacao);

            // The string is encoded as ISO-8859-1 bytes before hashing, so the digest depends on
            // that byte encoding.
            return Base64.encodeBase64String(MessageDigest.getInstance("SHA-256").digest(autenticacao.getBytes("ISO8859-1")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            // Both checked failures surface as EloValidationException, carrying the original
            // message.
            throw new EloValidationException(String.format("Não foi possível realizar a geração do código de autenticação: %s", ex.getMessage()));
        }
    }

    /**
     * Each DatatypeFactory.newInstance call can throw DatatypeConfigurationException, which the
     * catch at the end turns into a validation error.
     */
    private static DadosEntradaType getBody(final Bloqueto boleto, final ParametroCNAB240 parametrosCNAB240Caixa, Integer numeroConvenio) {
        try {
            IncluiBoletoEntradaType boletoEntrada = new IncluiBoletoEntradaType();
            boletoEntrada.setCODIGOBENEFICIARIO(numeroConvenio);

            TituloEntradaType titulo = new TituloEntradaType();

            String nossoNumero = ManutecaoCobrancaBancariaCEFDTO.getNossoNumeroByBoleto(boleto);
            // The combined modalidade and nosso número string is sent as a number: empty becomes
            // 0, and non-digit text throws NumberFormatException, which is not caught here.
            titulo.setNOSSONUMERO(!StringUtils.isEmpty(nossoNumero) ? Long.parseLong(nossoNumero) : 0L);
            // Takes characters 7 to 16 of the combined string and pads them to 11. For example,
            // "14000000000012345" gives "0000012345" and then "00000012345". A string of 7
            // characters or fewer yields eleven zeros.
            titulo.setNUMERODOCUMENTO(StringUtils.leftPad(StringUtils.substring(nossoNumero, 7, 17), 11, "0"));

            // The day after the due date is the default start for juros and multa. It stays null
            // when the boleto has no due date.
            XMLGregorianCalendar dataVencimentoFuturo = null;
            if (Objects.nonNull(boleto.getDataVencimento())) {
                titulo.setDATAVENCIMENTO(DatatypeFactory.newInstance().newXMLGregorianCalendar(boleto.getDataVencimento().format(DATETIMEFORMATTER_ANO_MES_DIA)));
                // plusDays rolls across month and year ends, so a due date on the last day of a
                // month yields the first day of the next month.
                dataVencimentoFuturo = DatatypeFactory.newInstance().newXMLGregorianCalendar(
                        boleto.getDataVencimento().plusDays(1L).format(DATETIMEFORMATTER_ANO_MES_DIA));
            }

            // VALOR is left unset when the boleto has no value.
            Optional.ofNullable(boleto.getValorBloqueto()).ifPresent(valorBoleto -> titulo.setVALOR(valorBoleto.setScale(SCALE, RoundingMode.HALF_EVEN)));
            // The espécie code is narrowed to short; absent parameters give 99.
            titulo.setTIPOESPECIE(
                    Optional.ofNullable(parametrosCNAB240Caixa.getIdEspecieTitulo()).map(CNAB240CodigoEspecieTitulo::getEspecieTitulo).map(Long::shortValue).orElse(ESPECIE_OUTROS));

            // FLAGACEITE is true only when the aceite id equals the ACEITE code; a missing aceite
            // also sends true.
            titulo.setFLAGACEITE(Optional.ofNullable(parametrosCNAB240Caixa.getAceite()).map(CNAB240Aceite::getId)
                    .map(aceite -> BooleanToStringUtils.getBooleanAsString(TipoAceite.ACEITE.getCodigo().equals(aceite)))
                    .orElse(BooleanToStringUtils.getBooleanAsString(Boolean.TRUE)));

            if (Objects.nonNull(boleto.getDataEmissao())) {
                titulo.setDATAEMISSAO(DatatypeFactory.newInstance().newXMLGregorianCalendar(boleto.getDataEmissao().format(DATETIMEFORMATTER_ANO_MES_DIA)));
            }

            titulo.setJUROSMORA(getJurosMora(parametrosCNAB240Caixa, dataVencimentoFuturo, boleto.getDataVencimento()));
            // The post-due action depends on both the protest parameters and whether the boleto
            // accepts late payment.
            titulo.setPOSVENCIMENTO(getPosVencimento(parametrosCNAB240Caixa, boleto.permitePagamentoAposVencimento()));
            titulo.setCODIGOMOEDA(MOEDA_REAL);
            // PAGADOR can be null when the boleto has no person or no person type.
            titulo.setPAGADOR(getPagador(boleto));
            // MULTA is null when the multa code is SEM_MULTA.
            titulo.setMULTA(getMulta(parametrosCNAB240Caixa, dataVencimentoFuturo, boleto.getDataVencimento()));
            // Hybrid boletos are marked HIBRIDO and get no PAGAMENTO block; all others get the
            // fixed payment rules from getPagamento.
            if (Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix())) {
                titulo.setTIPO(TIPOTYPE.HIBRIDO);
            } else {
                titulo.setPAGAMENTO(getPagamento());
            }
            boletoEntrada.setTITULO(titulo);

            DadosEntradaType body = new DadosEntradaType();
            body.setINCLUIBOLETO(boletoEntrada);

            return body;
        } catch (DatatypeConfigurationException ex) {
            // Wraps DatatypeFactory setup failures as a validation error.
            throw new EloValidationException(String.format("Não foi montar os dados do webservice da CEF: %s", ex.getMessage()));
        }
    }

    /** NE001 – Baixa de boleto */
    private static DadosEntradaType getBodyBaixa(final Bloqueto boleto, final Integer numeroConvenio) {
        // Unlike getBody, an empty nosso número is not turned into 0: parseLong below throws
        // NumberFormatException for an empty or non-numeric value.
        BaixaBoletoEntradaType baixaEntrada = new BaixaBoletoEntradaType();
        if (Objects.isNull(numeroConvenio)) {
            throw new EloValidationException("CODIGO_BENEFICIARIO é obrigatório para BAIXA_BOLETO (NE001).");
        }
        baixaEntrada.setCODIGOBENEFICIARIO(numeroConvenio);
        String nossoNumero = ManutecaoCobrancaBancariaCEFDTO.getNossoNumeroByBoleto(boleto);
        baixaEntrada.setNOSSONUMERO(Long.parseLong(nossoNumero));
        DadosEntradaType body = new DadosEntradaType();
        body.setBAIXABOLETO(baixaEntrada);
        return body;
    }

    /**
     * Walks model → convênio → number. A null at any step throws EloValidationException; a
     * non-numeric number throws NumberFormatException from parseInt, which is not caught.
     */
    private static Integer getConvenio(Bloqueto boleto) {
        return Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .map(Convenio::getNumeroConvenio)
                .map(Integer::parseInt)
                .orElseThrow(() -> new EloValidationException("Convênio não encontrado no modelo de boleto!"));
    }

    /**
     * A missing juros code falls back to ISENTO. VALOR is set only when the daily rate is present
     * and is sent with two decimals.
     */
    private static JurosMoraType getJurosMora(final ParametroCNAB240 parametrosCNAB240Caixa,
                                              final XMLGregorianCalendar dataVencimentoFuturo,
                                              final LocalDate dataVencimentoBoleto) {

        JurosMoraType jurosMora = new JurosMoraType();
        jurosMora.setTIPO(Optional.ofNullable(parametrosCNAB240Caixa.getCodigoJuros()).map(CNAB240CodigoJuros::getId)
                .map(codigoJuros -> TipoJurosMora.fromValue(codigoJuros).getDescricao()).orElse(TipoJurosMora.ISENTO.getDescricao()));
        // With no configured days, or zero days, the juros date is the day after the due date.
        jurosMora.setDATA(getDataCobranca(parametrosCNAB240Caixa.getDiasCobrancaJuros(), dataVencimentoFuturo, dataVencimentoBoleto, "JUROS"));

        Optional.ofNullable(parametrosCNAB240Caixa.getValorJurosDiaTaxa())
                .ifPresent(valorJuros -> jurosMora.setVALOR(parametrosCNAB240Caixa.getValorJurosDiaTaxa().setScale(SCALE, RoundingMode.HALF_EVEN)));
        return jurosMora;
    }

    /**
     * Starts as DEVOLVER. The filter lets only PROTESTAR's code through, so fromValue only ever
     * receives that code.
     */
    private static PosVencimentoType getPosVencimento(final ParametroCNAB240 parametrosCNAB240Caixa, final Boolean permitePagamentoAposVencimento) {

        PosVencimentoType posVencimento = new PosVencimentoType();
        posVencimento.setACAO(AcaoPosVencimento.DEVOLVER.getDescricao());
        Optional.ofNullable(parametrosCNAB240Caixa.getCodigoProtesto())
                .map(CNAB240CodigoProtesto::getCodigo)
                .filter(AcaoPosVencimento.PROTESTAR.getCodigo()::equals)
                .ifPresent(codigoProtesto -> {
                    posVencimento.setACAO(AcaoPosVencimento.fromValue(codigoProtesto).getDescricao());
                });

        // When protesting, NUMERODIAS is the protest day count and the method returns early, so
        // the late-payment flag is ignored.
        if (AcaoPosVencimento.PROTESTAR.getDescricao().equals(posVencimento.getACAO())) {
            Optional.ofNullable(parametrosCNAB240Caixa.getDiasProtesto()).ifPresent(diasProtesto -> posVencimento.setNUMERODIAS(diasProtesto.shortValue()));
            return posVencimento;
        }

        // With devolução, the configured day count is set first and may then be overridden. For
        // example, 30 days with late payment allowed ends as 0.
        Optional.ofNullable(parametrosCNAB240Caixa.getDiasBaixaDevolucao())
                .ifPresent(diasBaixaDevolucao -> posVencimento.setNUMERODIAS(diasBaixaDevolucao.shortValue()));

        // The flag is unboxed here, so it must be non-null whenever the protest branch is not
        // taken.
        if (permitePagamentoAposVencimento) {
            posVencimento.setNUMERODIAS(DIAS_BAIXA_MINIMA);
        }
        return posVencimento;
    }

    /**
     * Returns null without a person or person type. The name is cut to 40 characters before
     * accents are stripped; a null name becomes "".
     */
    private static PagadorType getPagador(final Bloqueto boleto) {

        Pessoa pessoa = boleto.getPessoa();
        if (Objects.isNull(pessoa) || Objects.isNull(pessoa.getTipoPessoa())) {
            return null;
        }
        PagadorType pagador = new PagadorType();
        String nomePagador = StringUtils.stripAccents(
                Optional.ofNullable(pessoa.getNome()).map(nome -> StringUtils.substring(nome, 0, MAX_WIDTH_NOME_PAGADOR)).orElse(""));
        String documento = pessoa.getCnpjCpfSemMascara();

        // Only FISICA fills CPF and NOME, and only JURIDICA fills CNPJ and RAZAOSOCIAL. Any other
        // type gets an address but no identity fields.
        if (pessoa.getTipoPessoa().equals(TipoPessoa.FISICA)) {
            if (StringUtils.isNotBlank(documento)) {
                // CPF is sent as a number, so leading zeros are not kept in the value and
                // non-digit text throws NumberFormatException.
                pagador.setCPF(Long.valueOf(documento));
            }
            pagador.setNOME(nomePagador);
        }

        if (pessoa.getTipoPessoa().equals(TipoPessoa.JURIDICA)) {
            if (StringUtils.isNotBlank(documento)) {
                pagador.setCNPJ(documento);
            }
            pagador.setRAZAOSOCIAL(nomePagador);
        }
        // ENDERECO is null when the person has no main address.
        pagador.setENDERECO(getEnderecoByPessoa(pessoa.getEnderecoPrincipal()));
        return pagador;
    }

    /**
     * Each field is cleaned before it is truncated, so removed punctuation does not use up the
     * width limit.
     */
    private static EnderecoType getEnderecoByPessoa(final EnderecoPessoa endereco) {

        if (Objects.isNull(endereco)) {
            return null;
        }
        EnderecoType enderecoPagador = new EnderecoType();
        // Optional.of is used because getLogradouro always returns a string. For example, sigla
        // "R", street "Central" and number 10 give "R Central, 10 ", which cleaning turns into "R
        // Central 10 ".
        enderecoPagador.setLOGRADOURO(Optional.of(getLogradouro(endereco))
                .map(ManutecaoCobrancaBancariaCEFDTO::limpaCaracteres)
                .map(logradouro -> StringUtils.substring(logradouro, 0, MAX_WIDTH_LOGRADOURO))
                .orElse(""));

        // Bairro and cidade share the 15-character limit; a missing bairro or cidade is sent as
        // "".
        enderecoPagador.setBAIRRO(Optional.ofNullable(endereco.getBairro())
                .map(Bairro::getDescricao)
                .map(ManutecaoCobrancaBancariaCEFDTO::limpaCaracteres)
                .map(nomeBairro -> StringUtils.substring(nomeBairro, 0, MAX_WIDTH_ENDERECO_PAGADOR))
                .orElse(""));

        enderecoPagador.setCIDADE(Optional.ofNullable(endereco.getCidade())
                .map(Cidade::getDescricao)
                .map(ManutecaoCobrancaBancariaCEFDTO::limpaCaracteres)
                .map(cidade -> StringUtils.substring(cidade, 0, MAX_WIDTH_ENDERECO_PAGADOR))
                .orElse(""));

        // UF is limited to two characters after cleaning.
        enderecoPagador.setUF(Optional.ofNullable(endereco.getUnidadeFederacao())
                .map(UnidadeFederacao::getUnidadeFederacao)
                .map(ManutecaoCobrancaBancariaCEFDTO::limpaCaracteres)
                .map(uf -> StringUtils.substring(uf, 0, MAX_WIDTH_UF_PAGADOR))
                .orElse(""));

        // CEP is sent as an int, so leading zeros are not kept in the value. CEP is left unset
        // when absent.
        Optional.ofNullable(endereco.getCep()).ifPresent(cep -> enderecoPagador.setCEP(cep.intValue()));
        return enderecoPagador;
    }

    private static MultaType getMulta(final ParametroCNAB240 parametrosCNAB240Caixa,
                                      final XMLGregorianCalendar dataVencimentoFuturo,
                                      final LocalDate dataVencimentoBoleto) {

        // An absent multa code becomes 0 and is compared against SEM_MULTA like any other id.
        Long identificadorMulta = Optional.ofNullable(parametrosCNAB240Caixa.getCodigoMulta()).map(CNAB240CodigoMulta::getId).orElse(0L);

        if (TipoMulta.SEM_MULTA.getCodigo().equals(identificadorMulta)) {
            return null;
        }

        MultaType multa = new MultaType();
        // With no configured days, or zero days, the multa date is the day after the due date.
        multa.setDATA(getDataCobranca(parametrosCNAB240Caixa.getDiasCobrancaMulta(), dataVencimentoFuturo, dataVencimentoBoleto, "MULTA"));
        // getValorPercentualMulta is read without a null check, so it must be set whenever a multa
        // applies. VALOR_FIXO sends it as VALOR, and every other type sends it as PERCENTUAL.
        BigDecimal valorMulta = parametrosCNAB240Caixa.getValorPercentualMulta().setScale(SCALE, RoundingMode.HALF_EVEN);

        if (TipoMulta.VALOR_FIXO.getCodigo().equals(identificadorMulta)) {
            multa.setVALOR(valorMulta);
            return multa;
        }
        multa.setPERCENTUAL(valorMulta);
        return multa;
    }

    /**
     * Package-private so it can be called outside this class. A null or zero day count returns
     * dataVencimentoFuturo, which is itself null when the boleto has no due date. Otherwise the
     * result is the due date plus the given days; for example, 5 gives five days after the due
     * date. tipoCobranca only labels the error message.
     */
    static XMLGregorianCalendar getDataCobranca(final Long diasCobranca, final XMLGregorianCalendar dataVencimentoFuturo,
                                                final LocalDate dataVencimento, final String tipoCobranca) {
        try {
            // The null check runs first, so the comparison with zero never unboxes a null.
            if (!Objects.nonNull(diasCobranca) || (diasCobranca == 0)) {
                return dataVencimentoFuturo;
            }

            return DatatypeFactory.newInstance().newXMLGregorianCalendar(
                    dataVencimento.plusDays(diasCobranca).format(DATETIMEFORMATTER_ANO_MES_DIA));
        } catch (DatatypeConfigurationException exception) {
            throw new EloValidationException(String.format("Erro ao calcular data para cobrança de %s: %s", tipoCobranca, exception.getMessage()));
        }
    }

    /**
     * Fixed rules for non-hybrid boletos: divergent amounts are not accepted, one payment is
     * allowed, and the minimum and maximum are 0.00.
     */
    private static PagamentoType getPagamento() {

        PagamentoType pagamento = new PagamentoType();
        pagamento.setTIPO(TipoPagamento.NAO_ACEITA_VALOR_DIVERGENTE.getValue());
        pagamento.setQUANTIDADEPERMITIDA(QUANTIDADE_PAGAMENTO_PERMITIDO);
        pagamento.setVALORMINIMO(BigDecimal.ZERO.setScale(SCALE, RoundingMode.HALF_EVEN));
        pagamento.setVALORMAXIMO(BigDecimal.ZERO.setScale(SCALE, RoundingMode.HALF_EVEN));

        return pagamento;
    }

    /**
     * Missing parts become empty strings, so an address with no logradouro, number or complement
     * still yields " , " before cleaning.
     */
    private static String getLogradouro(final EnderecoPessoa endereco) {
        return String.format("%s%s%s%s%s%s%s",
                Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getTipoLogradouro).map(TipoLogradouro::getSigla).orElse(""),
                " ",
                Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getDescricao).orElse(""),
                ", ",
                Objects.toString(endereco.getNumero(), ""),
                " ",
                Objects.toString(endereco.getComplemento(), ""));
    }

    /**
     * Prefixes the carteira modality to the nosso número and trims outer whitespace. Both absent
     * yields "", which getBody sends as 0 and getBodyBaixa rejects through parseLong.
     */
    private static String getNossoNumeroByBoleto(final Bloqueto boleto) {
        return String.format("%s%s",
                Optional.ofNullable(boleto.getModalidadeCarteira()).orElse(""),
                Optional.ofNullable(boleto.getNossoNumero()).orElse(""))
                .trim();
    }

    /**
     * Accents must be stripped first because \w without Unicode flags matches only ASCII letters,
     * digits and underscore, so accented letters would otherwise be removed. For example, "Rua São
     * José, 12" becomes "Rua Sao Jose 12"; underscores and whitespace are kept.
     */
    private static String limpaCaracteres(final String valor) {
        return StringUtils.stripAccents(valor).replaceAll("[^\\d\\w\\s]", "");
    }

}
