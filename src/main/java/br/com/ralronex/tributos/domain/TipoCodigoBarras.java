/*
 * Lists the barcode and payment-slip layouts the system can generate. Each constant carries a
 * numeric id, a display description and its own NossoNumero instance, which callers get through
 * getNossoNumero to handle that layout's "nosso número". Jackson writes a constant as its id
 * through getValue and reads it back through fromValue, so a JSON field holding 3 becomes
 * BOLETO_BANCARIO_BB_GERAL.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

/**
 * Lombok builds the constructor from the three final fields in declaration order: id, descricao,
 * nossoNumero. Reordering those fields would change the argument order that every constant below
 * depends on.
 */
@RequiredArgsConstructor
public enum TipoCodigoBarras {
    /**
     * Each constant creates its own NossoNumero object when the enum class loads. Constants that
     * name the same class still get separate instances. The ids run from 1 to 23 with no repeats,
     * and fromValue relies on that, because a repeated id would hide the later constant.
     */
    DAM_NORMAL                              (1L, "DAM Normal", new NossoNumeroFebraban()),
    DAM_SEGMENTO_9                          (2L, "DAM para Segmento 9", new NossoNumeroFebraban()),
    BOLETO_BANCARIO_BB_GERAL                (3L, "Boleto Bancário BB - Geral", new NossoNumeroBancoBrasil()),
    BOLETO_BANCARIO_BB_CBR454               (4L, "Boleto Bancário BB - CBR454", new NossoNumeroBancoBrasil()),
    BOLETO_BANCARIO_CAIXA_SINCO             (5L, "Boleto Bancário Caixa - SINCO", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_CAIXA_SICOB_SEM_REG     (6L, "Boleto Bancário Caixa - SICOB sem reg.", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_CAIXA_SICOB_CARTEIRA_RAPIDA (7L, "Boleto Bancário Caixa - SICOB Carteira Rápida", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES  (8L, "Boleto Bancário BB - Convênio 7 Posições", new NossoNumeroBancoBrasil()),
    BOLETO_BANCARIO_CAIXA_SIGCB_SEM_REG     (9L, "Boleto Bancário Caixa - SIGCB sem reg.", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_CAIXA_NOSSO_NUMERO_16_SEM_REG(10L, "Boleto Bancário Caixa - Nosso Número 16 sem reg.", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_CAIXA_SIGCB_REGISTRADA  (11L, "Boleto Bancário Caixa - SIGCB Registrada", new NossoNumeroFebraban()),
    BOLETO_BANCARIO_SANTANDER_COM_REGISTRO  (12L, "Boleto Bancário Santander - Com Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_SANTANDER_SEM_REGISTRO  (13L, "Boleto Bancário Santander - Sem Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_SANTANDER_PENHOR_SEM_REGISTRO(14L, "Boleto Bancário Santander - Penhor Sem Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO(15L, "Boleto Bancário Sicredi - CNAB240 Com Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_BRADESCO_CNAB400_SEM_REGISTRO(16L, "Boleto Bancário Bradesco - CNAB400 Sem Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_CRESOL                  (17L, "Convênio Cresol", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_SICOOB_CNAB240_COM_REGISTRO(18L, "Boleto Bancário Sicoob - CNAB240 Com Registro", new NossoNumeroSicoob()),
    BOLETO_BANCARIO_BB_CNAB240_COM_REGISTRO (19L, "Boleto Bancário BB - CNAB240 Com Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_BRADESCO_CNAB240_COM_REGISTRO(20L, "Boleto Bancário Bradesco - CNAB240 Com Registro", new NossoNumeroBradesco()),
    BOLETO_BANCARIO_BB_BBPAY                (21L, "Boleto Bancário BB - BBPAY", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_DELBANK_COM_REGISTRO    (22L, "Boleto Bancário Delbank - Com Registro", new NossoNumeroPadrao()),
    BOLETO_BANCARIO_CREDISIS_COM_REGISTRO   (23L, "Boleto Bancário Credisis - Com Registro", new NossoNumeroCredisis()),
    ;

    private final Long id;

    private final String descricao;

    private final NossoNumero nossoNumero;

    /**
     * This is the JSON form of the constant, so BOLETO_BANCARIO_SICOOB_CNAB240_COM_REGISTRO is
     * written as 18.
     */
    @JsonValue
    public Long getValue() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    @JsonCreator
    public static TipoCodigoBarras fromValue(Long value) {
        // Scans the constants in declaration order and returns the first one whose id equals
        // value. Objects.equals lets a null value reach the end without a NullPointerException.
        // Null, or an id such as 99, throws RecordNotFoundException, and %d prints a null argument
        // as "null".
        return Stream.of(TipoCodigoBarras.values())
                .filter(t -> Objects.equals(t.getValue(), value))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O TipoCodigoBarras '%d' não existe.", value)));
    }

    /**
     * Returns the instance stored with the constant, so every caller gets the same object for a
     * given layout.
     */
    public NossoNumero getNossoNumero() {
        return nossoNumero;
    }
}
