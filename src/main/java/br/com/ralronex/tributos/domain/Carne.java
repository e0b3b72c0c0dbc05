/*
 * Maps a carne that groups boletos to TRIBCARNE under a composite key, recording issue, printing,
 * pickup and return details. addBoleto builds each child's key from this carne's key, so that key
 * must be set first.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.MotivoDevolucaoConverter;
import br.com.ralronex.tributos.converter.SituacaoCarneConverter;
import br.com.ralronex.tributos.enums.MotivoDevolucao;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBCARNE")
public class Carne implements EloEntity<CarneId>, Serializable {

    @EmbeddedId
    private CarneId id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long numero;
    private LocalDate data;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean retirado = Boolean.FALSE;
    private LocalDate dataRetirada;
    @Convert(converter = SituacaoCarneConverter.class)
    @Column(name = "situacaonaoretirado")
    private SituacaoCarne situacaoCarne;
    private LocalDate dataSituacao;
    @Length(max = 250)
    private String usuario;
    @Length(max = 60)
    private String codigoBarras;
    @Length(max = 250)
    private String usuarioRetirada;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean impresso = Boolean.FALSE;
    @Length(max = 250)
    private String usuarioEmissao;

    @OneToMany(mappedBy = "carne", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("bloqueto")
    private List<CarneBoleto> boletos = new ArrayList<>();

    @Convert(converter = MotivoDevolucaoConverter.class)
    private MotivoDevolucao motivoDevolucao;
    private String observacaoDevolucao;
    private String usuarioDevolucao;
    private LocalDate dataDevolucao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // These columns are written only through tipoCadastro and cadastroGeral, so change
            // those fields to repoint this read-only link.
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false)
    })
    private CadastroGeral cadastroGeralEntity;

    public void addBoleto(Bloqueto boleto) {
        // The child key copies entidade, exercicio and carne from this id plus the boleto's
        // number, so a null id throws NullPointerException. Nothing checks whether the boleto is
        // already listed.
        CarneBoletoId carneBoletoId = CarneBoletoId.builder()
                .entidade(id.getEntidade())
                .exercicio(id.getExercicio())
                .carne(id.getCarne())
                .boleto(boleto.getBloqueto())
                .build();

        CarneBoleto carneBoleto = new CarneBoleto(carneBoletoId);
        // Both sides are set so the child persists with its parent link and the list matches
        // before any flush.
        carneBoleto.setCarne(this);
        carneBoleto.setBoleto(boleto);
        boletos.add(carneBoleto);
    }
}
