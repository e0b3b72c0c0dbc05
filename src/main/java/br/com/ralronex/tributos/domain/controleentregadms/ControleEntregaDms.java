/*
 * JPA entity mapped to table tribcontroleentregadms. Each row records one delivered DMS for a
 * competence month and year, with its due and delivery dates, the delivering user, the declared
 * value, the paid value and the payment status. It owns its ControleEntregaDmsPagamento rows, and
 * JPA cascade saves and deletes them together with it.
 */
package br.com.ralronex.tributos.domain.controleentregadms;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.EntregaDmsStatusPagamentoEnumConverter;
import br.com.ralronex.tributos.enums.EntregaDmsStatusPagamentoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tribcontroleentregadms")
public class ControleEntregaDms implements EloEntity<Long> {

    /**
     * Primary key, tied by EloSequence to sequence S05CONTROLEENTREGADMS.
     */
    @Id
    @EloSequence(sequenceName = "S05CONTROLEENTREGADMS")
    @Column(name = "id")
    private Long id;

    @Column(name = "iddms", nullable = false)
    private Long idDms;

    @Column(name = "mescompetencia", nullable = false)
    private Long mesCompetencia;

    @Column(name = "anocompetencia", nullable = false)
    private Long anoCompetencia;
    
    @Column(name = "idcadastrogeraliss", nullable = false)
    private Long idCadastroGeralIss;

    @Column(name = "guiarecolhimento")
    private Long guiaRecolhimento;
    
    @Column(name = "datavencimento", nullable = false)
    private LocalDate dataVencimento;
    
    @Column(name = "dataentrega", nullable = false)
    private LocalDate dataEntrega;
    
    @Column(name = "usuarioentrega", nullable = false)
    private String usuarioEntrega;

    @Convert(converter = EntregaDmsStatusPagamentoEnumConverter.class)
    private EntregaDmsStatusPagamentoEnum statusPagamento;

    @Column(name = "valordms", nullable = false)
    private BigDecimal valorDms;

    @Column(name = "valorpago")
    private BigDecimal valorPago;
    
    @Column(name = "cpfcnpj")
    private String cpfCnpj;

    /**
     * This is the inverse side of the link: the foreign key is written only from each payment's
     * controleEntregaDms field, so a payment added here must also point back to this entity.
     * Cascade ALL with orphanRemoval deletes a payment row once it is removed from the list.
     */
    @OneToMany(mappedBy = "controleEntregaDms", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ControleEntregaDmsPagamento> controleEntregaDmsPagamentos = new ArrayList<>();
}
