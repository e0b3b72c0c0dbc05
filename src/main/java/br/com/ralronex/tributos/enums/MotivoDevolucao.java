/*
 * Lists the reasons mail is returned, with numeric codes from 0 to 9. JSON writes the code through
 * getCodigo and reads it back through fromValue. getValue returns the same code for the
 * EnumConverter contract.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum MotivoDevolucao implements EnumConverter<MotivoDevolucao, Integer> {
    OUTROS(0, "Outros"),
    MUDOU_SE(1, "Mudou-se"),
    DESCONHECIDO(2, "Desconhecido"),
    RECUSADO(3, "Recusado"),
    FALECIDO(4, "Falecido"),
    AUSENTE(5, "Ausente"),
    NAO_PROCURADO(6, "Não procurado"),
    ENDERECO_INSUFICIENTE(7, "Endereço insuficiente"),
    NUMERO_NAO_EXISTE(8, "Número não existe"),
    INFORMACAO_PORTEIRO(9, "Informação prestada Porteiro/Síndico");

    private final Integer codigo;
    private final String descricao;

    MotivoDevolucao(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static MotivoDevolucao fromValue(Integer codigo) {
        return Arrays.stream(MotivoDevolucao.values())
                .filter(motivo -> motivo.getCodigo().equals(codigo))
                .findFirst()
                .orElse(null);
    }

    @JsonValue
    public Integer getCodigo() {
        return codigo;
    }

    @Override
    public Integer getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
