package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Generated;
import lombok.Getter;

import org.apache.commons.lang3.ObjectUtils;
import org.ehcache.sizeof.annotations.IgnoreSizeOf;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "indicecorrecao")
public class IndiceCorrecao implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "SEQ_INDICECORRECAO")
    @Column(name = "indicecorrecao")
    private Long id;

    @Length(max = 50)
    @NotEmpty
    private String descricao;

    @Column(name = "periodo")
    @NotNull
    private PeriodoCorrecao periodoCorrecao;

    @Column(name = "formacalculo")
    @NotNull
    private FormaCalculo formaCalculo;

    @JsonIgnoreProperties("id.indiceCorrecao")
    @OneToMany(mappedBy = "id.indiceCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    @IgnoreSizeOf
    @Getter
    private List<ValorIndice> valores = new ArrayList<>();

    public IndiceCorrecao merge(IndiceCorrecao other){
        if(!Objects.isNull(other)){
            this.descricao = ObjectUtils.firstNonNull(other.descricao, this.descricao);
            this.periodoCorrecao = ObjectUtils.firstNonNull(other.periodoCorrecao, this.periodoCorrecao);
            this.formaCalculo = ObjectUtils.firstNonNull(other.formaCalculo, this.formaCalculo);
            this.replaceValores(other.valores);
        }
        return this;
    }

    public void replaceValores(List<ValorIndice> valores) {

        if(Objects.isNull(valores)){
            this.valores = null;
            return;
        }

        if (Objects.isNull(this.valores)) {
            this.valores = new ArrayList<>();
        } else {
            this.valores.clear();
        }

        this.valores.addAll(valores);
        setVinculoValor();
    }

    public ValorIndice getUltimoValorIndiceByData(LocalDate data) {
        Comparator<ValorIndice> valorIndiceComparator = Comparator.comparing(item -> item.getId().getData());
        return this.valores
                .stream().filter(valorIndice -> !valorIndice.getId().getData().isAfter(data))
                .sorted(valorIndiceComparator.reversed()).findFirst().orElse(null);
    }

    // Mensal/anual: compara ano e mês; diário: compara a data exata
    private Predicate<ValorIndice> filterByData(LocalDate data){
        if(EnumSet.of(PeriodoCorrecao.ANUAL, PeriodoCorrecao.MENSAL).contains(this.periodoCorrecao)){
            return p -> p.getId().getData().getYear() == data.getYear() && p.getId().getData().getMonthValue() == data.getMonthValue();
        }else {
            return p -> p.getId().getData().equals(data);
        }
    }

    public ValorIndice getValorIndiceByData(LocalDate data) {
        Comparator<ValorIndice> valorIndiceComparator = Comparator.comparing(item -> item.getId().getData());
        return this.valores.stream()
                .filter(filterByData(data))
                .sorted(valorIndiceComparator)
                .findFirst().orElse(null);
    }

    public void setVinculoValor() {
        valores.forEach(valorIndice -> valorIndice.setIndiceCorrecao(this));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Long id;
        private String descricao;
        private PeriodoCorrecao periodoCorrecao;
        private FormaCalculo formaCalculo;
        private List<ValorIndice> valores = new ArrayList<>();

        private Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        public Builder periodoCorrecao(PeriodoCorrecao periodoCorrecao) {
            this.periodoCorrecao = periodoCorrecao;
            return this;
        }

        public Builder formaCalculo(FormaCalculo formaCalculo) {
            this.formaCalculo = formaCalculo;
            return this;
        }

        public Builder valores(List<ValorIndice> valores) {
            this.valores = valores;
            return this;
        }

        public IndiceCorrecao build() {
            final IndiceCorrecao indiceCorrecao = new IndiceCorrecao();
            indiceCorrecao.setId(this.id);
            indiceCorrecao.setDescricao(this.descricao);
            indiceCorrecao.setPeriodoCorrecao(this.periodoCorrecao);
            indiceCorrecao.setFormaCalculo(this.formaCalculo);
            indiceCorrecao.setValores(this.valores);
            return indiceCorrecao;
        }
    }

    @Generated
    @Override
    public Long getId() {
        return this.id;
    }

    @Generated
    public IndiceCorrecao() {
    }

    @Generated
    public String getDescricao() {
        return this.descricao;
    }

    @Generated
    public PeriodoCorrecao getPeriodoCorrecao() {
        return this.periodoCorrecao;
    }

    @Generated
    public FormaCalculo getFormaCalculo() {
        return this.formaCalculo;
    }

    @Generated
    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    @Generated
    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    @Generated
    public void setPeriodoCorrecao(final PeriodoCorrecao periodoCorrecao) {
        this.periodoCorrecao = periodoCorrecao;
    }

    @Generated
    public void setFormaCalculo(final FormaCalculo formaCalculo) {
        this.formaCalculo = formaCalculo;
    }

    @JsonIgnoreProperties("id.indiceCorrecao")
    @Generated
    public void setValores(final List<ValorIndice> valores) {
        this.valores = valores;
    }

    @Generated
    @Override
    public String toString() {
        return "IndiceCorrecao(id=" + this.getId() + ", descricao=" + this.getDescricao() + ", periodoCorrecao=" + this.getPeriodoCorrecao() + ", formaCalculo=" + this.getFormaCalculo() + ", valores=" + this.getValores() + ")";
    }

    @Generated
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IndiceCorrecao)) return false;
        final IndiceCorrecao other = (IndiceCorrecao) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        return true;
    }

    @Generated
    protected boolean canEqual(final Object other) {
        return other instanceof IndiceCorrecao;
    }

    @Generated
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        return result;
    }
}
