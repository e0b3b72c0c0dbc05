/*
 * Records one boleto payment attempt reported by a totem, stored in tribpagamentoboletototem.
 * createSituacaoConfirmado and createSituacaoErro both build the record through the private from
 * method, then set the outcome, and the error path also sets the reason. from stamps the current
 * time, keeps the raw JSON payload as text and copies the device and payment fields from the
 * request DTO when one is given. Equality, hash code and toString use only id.
 */
package br.com.ralronex.tributos.domain.totem;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.totem.PagamentoBoletoTotemRequestDTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Data
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribpagamentoboletototem")
public class PagamentoBoletoTotem implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence
    private Long id;

    /**
     * Loaded lazily, with idboleto pointing at the boleto's idkey column.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idboleto", referencedColumnName = "idkey")
    private Bloqueto boleto;

    private LocalDateTime data;

    /**
     * Stored by constant name, so renaming CONFIRMADO or ERRO would break rows already saved.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoPagamentoBoletoTotem situacao;

    private String motivoErro;

    @Length(max = 250)
    private String equipamentoNome;

    @Length(max = 250)
    private String equipamentoId;

    private BigDecimal valor;

    @Length(max = 250)
    private String operacao;

    private Long quantidadeParcelas;

    private Long status;

    @Length(max = 250)
    private String codigoBarras;

    @Length(max = 250)
    private String numeroSequencialUnico;

    @Length(max = 2000)
    private String observacao;

    /**
     * Holds the whole request JSON as text, taken from JsonNode.toString in from.
     */
    private String payload;

    /**
     * Builds a record with situacao CONFIRMADO. motivoErro stays null.
     */
    public static PagamentoBoletoTotem createSituacaoConfirmado(PagamentoBoletoTotemRequestDTO dto, Bloqueto boleto, JsonNode payload) {
        PagamentoBoletoTotem pagamentoBoletoTotem = from(dto, boleto, payload);
        pagamentoBoletoTotem.setSituacao(SituacaoPagamentoBoletoTotem.CONFIRMADO);
        return pagamentoBoletoTotem;
    }

    /**
     * Builds a record with situacao ERRO and stores the reason passed in.
     */
    public static PagamentoBoletoTotem createSituacaoErro(PagamentoBoletoTotemRequestDTO dto, Bloqueto boleto, String motivoErro, JsonNode payload) {
        PagamentoBoletoTotem pagamentoBoletoTotem = from(dto, boleto, payload);
        pagamentoBoletoTotem.setSituacao(SituacaoPagamentoBoletoTotem.ERRO);
        pagamentoBoletoTotem.setMotivoErro(motivoErro);
        return pagamentoBoletoTotem;
    }

    /**
     * payload must not be null, because toString is called on it. dto may be null, and then only
     * boleto, data and payload are set and every other field stays null.
     */
    private static PagamentoBoletoTotem from(PagamentoBoletoTotemRequestDTO dto, Bloqueto boleto, JsonNode payload) {
        PagamentoBoletoTotem pagamentoBoletoTotem = new PagamentoBoletoTotem();
        pagamentoBoletoTotem.setBoleto(boleto);
        // Uses the system default clock and time zone.
        pagamentoBoletoTotem.setData(LocalDateTime.now());
        pagamentoBoletoTotem.setPayload(payload.toString());
        if (Objects.nonNull(dto)) {
            pagamentoBoletoTotem.setEquipamentoNome(dto.getEquipamentoNome());
            pagamentoBoletoTotem.setEquipamentoId(dto.getEquipamentoId());
            pagamentoBoletoTotem.setValor(dto.getValor());
            pagamentoBoletoTotem.setOperacao(dto.getOperacao());
            pagamentoBoletoTotem.setQuantidadeParcelas(dto.getQuantidadeParcelas());
            pagamentoBoletoTotem.setStatus(dto.getStatus());
            pagamentoBoletoTotem.setCodigoBarras(dto.getCodigoBarras());
            pagamentoBoletoTotem.setNumeroSequencialUnico(dto.getNumeroSequencialUnico());
            pagamentoBoletoTotem.setObservacao(dto.getObservacao());
        }
        return pagamentoBoletoTotem;
    }

}
