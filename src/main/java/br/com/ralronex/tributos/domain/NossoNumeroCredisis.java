package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.exception.integracao.boleto.credisis.CredisisValidationException;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Nosso Número Credisis.
 *
 * No Credisis o nosso número é montado de forma distinta dos bancos padrão:
 * prefixo do banco (097) + DV do CNPJ da Entidade de Registro + agência +
 * código do convênio + sequencial do bloqueto. Todos os campos são numéricos e
 * alinhados à direita com zeros à esquerda, formando uma linha contínua de 20
 * dígitos (sem traços, pontos ou espaços).
 */
public class NossoNumeroCredisis implements NossoNumero {

    /** Prefixo do banco utilizado no nosso número. */
    private static final String PREFIXO_BANCO_NOSSO_NUMERO = "097";

    /** Tamanho fixo da agência no nosso número. */
    private static final int TAMANHO_AGENCIA = 4;

    /** Tamanho fixo do código do convênio no nosso número. */
    private static final int TAMANHO_CODIGO_CONVENIO = 6;

    /** Tamanho fixo do sequencial do bloqueto no nosso número. */
    private static final int TAMANHO_SEQUENCIAL_BOLETO = 6;

    /** Tamanho total do nosso número. */
    private static final int TAMANHO_NOSSO_NUMERO = 20;

    @Override
    public CodigoBarrasDTO gerar(Bloqueto boleto) {
        validaDadosNossoNumero(boleto);

        String nossoNumero = recuperarNossoNumero(boleto);

        CodigoBarrasDTO dto = new CodigoBarrasDTO();
        dto.setNossoNumero(nossoNumero);

        // Não há gravação de código de barras gerado, código digitável ou nosso número formatado
        return dto;

    }

    /**
     * A stored nosso número is returned as it is, without the digit and length checks done in
     * montarNossoNumero.
     */
    private String recuperarNossoNumero(Bloqueto boleto) {
        // Se já há nosso número, o mesmo é informado para registo do boleto junto a Credisis
        if(StringUtils.isNotBlank(boleto.getNossoNumero())) return boleto.getNossoNumero();

        return montarNossoNumero(boleto);
    }

    private String montarNossoNumero(Bloqueto boleto) {
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        Entidade entidadeRegistro = convenio.getEntidadeRegistro();
        String agencia = convenio.getContaBancaria().getAgencia().getAgencia();

        // The parts add up to 3 + 1 + 4 + 6 + 6 = 20 digits. Agência "12-3" becomes "0123",
        // convênio "4567" becomes "004567" and bloqueto 89 becomes "000089". A null bloqueto would
        // become "null", which has no digits, so it is rejected as missing.
        String nossoNumero =
                PREFIXO_BANCO_NOSSO_NUMERO
                        + digitoModulo11CpfCnpj(entidadeRegistro.getCnpj())
                        + padNumerico(agencia, TAMANHO_AGENCIA, "Agência Credisis")
                        + padNumerico(convenio.getNumeroConvenio(), TAMANHO_CODIGO_CONVENIO, "Código do convênio")
                        + padNumerico(String.valueOf(boleto.getBloqueto()), TAMANHO_SEQUENCIAL_BOLETO, "Sequencial do bloqueto");

        // Each part is checked on its own; this check guards the fixed 20-digit total.
        if (nossoNumero.length() != TAMANHO_NOSSO_NUMERO) {
            throw CredisisValidationException.nossoNumeroTamanhoInvalido(TAMANHO_NOSSO_NUMERO, nossoNumero);
        }
        return nossoNumero;
    }

    /** Calcula o DV Mod 11 do CNPJ da Entidade de Registro. */
    private static String digitoModulo11CpfCnpj(String cpfCnpj) {
        String documento = somenteDigitos(cpfCnpj);
        // A CNPJ that is null, empty or holds no digits is rejected before the DV is computed.
        if (StringUtils.isBlank(documento)) {
            throw CredisisValidationException.cnpjBeneficiarioObrigatorio();
        }

        int digito = GeradorDigitoVerificador.geradorDigitoVerificadorMod11(documento);
        // DV maior que 9 é considerado 0
        if (digito > 9) digito = 0;
        return String.valueOf(digito);
    }

    /** Remove caracteres não numéricos e aplica leftPad com zeros até o tamanho informado. */
    private static String padNumerico(String valor, int tamanho, String nomeCampo) {
        // Separators are dropped first, so only digits count toward the size. Values longer than
        // the size are rejected, never cut.
        String digitos = somenteDigitos(valor);
        if (StringUtils.isBlank(digitos)) {
            throw CredisisValidationException.campoObrigatorio(nomeCampo);
        } else if (digitos.length() > tamanho) {
            throw new CredisisValidationException(String.format("%s inválido. Tamanho máximo: %d. Valor informado: %s", nomeCampo, tamanho, digitos));
        }
        return StringUtils.leftPad(digitos, tamanho, '0');
    }

    private static String somenteDigitos(String valor) {
        return StringUtils.defaultString(valor).replaceAll("\\D", "");
    }

    /**
     * This checks presence only. Sizes and digits are enforced later by padNumerico, and the CNPJ
     * of the entidade de registro is checked in digitoModulo11CpfCnpj.
     */
    private void validaDadosNossoNumero(Bloqueto boleto) {
        if (Optional.ofNullable(boleto.getModeloBloqueto()).isEmpty()) {
            throw NossoNumeroException.modeloBoletoNotFound();
        }

        var modeloBoletoId = boleto.getModeloBloqueto().getId();

        Convenio convenio = boleto.getModeloBloqueto().getConvenio();

        if (Optional.ofNullable(convenio).isEmpty()) {
            throw NossoNumeroException.convenioNotFound(modeloBoletoId);
        }

        if (Optional.ofNullable(convenio.getEntidadeRegistro()).isEmpty()) {
            throw NossoNumeroException.message(String.format("Necessário vincular a entidade para registro do boleto ao convênio %s!", convenio.getDescricao()));
        }

        if (StringUtils.isBlank(convenio.getNumeroConvenio())) {
            throw NossoNumeroException.numeroConvenioNotFound(convenio.getId());
        }

        if (Optional.ofNullable(convenio.getContaBancaria()).isEmpty()) {
            throw NossoNumeroException.contaBancariaNotFound(convenio.getId());
        }

        if (Optional.ofNullable(convenio.getContaBancaria().getAgencia()).isEmpty() || StringUtils.isBlank(convenio.getContaBancaria().getAgencia().getAgencia())) {
            throw NossoNumeroException.agenciaNotFound(convenio.getId());
        }

        if (Optional.ofNullable(boleto.getBloqueto()).isEmpty()) {
            throw NossoNumeroException.numeroBoletoNotFound();
        }

    }

}
