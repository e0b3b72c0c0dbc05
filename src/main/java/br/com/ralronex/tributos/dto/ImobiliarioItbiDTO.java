/*
 * Carries one transfer record: registration keys, amounts with their rates and bases, notes, and
 * lists of party and segment DTOs; Lombok's @Data generates its accessors, equals, hashCode and
 * toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.dto.itbi.ProprietarioItbiDTO;
import br.com.ralronex.tributos.util.ConvertToUpperCase;
import lombok.Data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Data
public class ImobiliarioItbiDTO {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long tipoItbi;
    private String usuario;
    private Boolean transfereAutomatico;
    /**
     * Amounts, rates and bases start at zero, not null, so unset values take part in arithmetic
     * without a NullPointerException, though a setter can still store null.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorFinanciado = BigDecimal.ZERO;
    private BigDecimal aliquota = BigDecimal.ZERO;
    private BigDecimal aliquotaFinanciado = BigDecimal.ZERO;
    private BigDecimal baseCalculo = BigDecimal.ZERO;
    private BigDecimal baseCalculoFinanciado = BigDecimal.ZERO;
    private List<String> observacoes = new ArrayList<>();
    private List<ProprietarioItbiDTO> compradores = new ArrayList<>();
    private List<ProprietarioItbiDTO> vendedores = new ArrayList<>();
    private List<ProprietarioItbiDTO> anuentes = new ArrayList<>();
    private List<ProprietarioItbiDTO> novosProprietarios = new ArrayList<>();
    private List<ImobiliarioItbiSegmentoDTO> segmentos = new ArrayList<>();

    /**
     * Replaces each note in place via ConvertToUpperCase.convert; an unmodifiable list passed to
     * the setter makes set throw UnsupportedOperationException.
     */
    public void convertToUpperCase() {
        if (!this.observacoes.isEmpty()) {
            for (int index = 0; index < this.observacoes.size(); index++) {
                this.observacoes.set(index, ConvertToUpperCase.convert(this.observacoes.get(index)));
            }
        }
    }
}
