/*
 * Builds a Spring Data JPA Specification that filters Documento rows for web printing by a
 * CPF/CNPJ and a reference date. The query joins each document to its type, its cadastroGeral,
 * that record's owners and each owner's pessoa, then combines all checks in one conjunction. The
 * document type decides which CPF/CNPJ is compared: the owners' when the type is porCadastroGeral,
 * otherwise the document's own.
 */
package br.com.ralronex.tributos.specs;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;

import java.time.LocalDate;

import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;

import org.springframework.data.jpa.domain.Specification;

public final class DocumentoSpecifications {

    /**
     * Attribute names used by the criteria API; each must match the mapped entity attribute, or
     * the query fails when it is built.
     */
    private static final String CNPJ_CPF = "cnpjCpf";
    private static final String POR_CADASTRO_GERAL = "porCadastroGeral";
    private static final String DATA_VALIDADE = "dataValidade";
    private static final String IMPRESSAO_WEB = "impressaoWeb";
    private static final String PESSOA = "pessoa";
    private static final String PROPRIETARIOS = "proprietarios";
    private static final String CADASTRO_GERAL = "cadastroGeral";
    private static final String TIPO_DOCUMENTO = "documentoTipo";
    private static final String CANCELADO = "cancelado";

    private DocumentoSpecifications() {
    }

    /**
     * Matches documents that are not cancelled and whose type allows web printing. They must still
     * be valid on dataValidade and belong to cpfCnpj.
     */
    public static Specification<Documento> byImprimeWebAndCpfCnpjAndDataValidade(String cpfCnpj, LocalDate dataValidade) {
        // The lambda captures cpfCnpj and dataValidade; its joins and predicates are built anew on
        // each query the repository runs with it.
        return (root, query, criteriaBuilder) -> {
            
            // LEFT joins keep documents without a type or cadastroGeral. Joining the proprietarios
            // collection gives one row per owner, so distinct is applied here.
            query.distinct(true);
            Join<Documento, DocumentoTipo> documentoTipo = root.join(TIPO_DOCUMENTO, JoinType.LEFT);
            Join<Documento, CadastroGeral> cadastroGeral = root.join(CADASTRO_GERAL, JoinType.LEFT);
            Join<CadastroGeral, Proprietario> proprietarios = cadastroGeral.join(PROPRIETARIOS, JoinType.LEFT);
            Join<Proprietario, Pessoa> pessoaProprietario = proprietarios.join(PESSOA, JoinType.LEFT);

            // Validity passes when dataValidade is on or after the given date or is null, so a
            // document expiring the day before is excluded while one with no expiry stays.
            return criteriaBuilder.and(
                criteriaBuilder.isFalse(root.get(CANCELADO)),
                criteriaBuilder.isTrue(documentoTipo.get(IMPRESSAO_WEB)),
                criteriaBuilder.or(
                    criteriaBuilder.and(criteriaBuilder.greaterThanOrEqualTo(root.get(DATA_VALIDADE), dataValidade)),
                    criteriaBuilder.and(criteriaBuilder.isNull(root.get(DATA_VALIDADE)))
                ),
                criteriaBuilder.or(
                    criteriaBuilder.and(
                            criteriaBuilder.isTrue(documentoTipo.get(POR_CADASTRO_GERAL)),
                            criteriaBuilder.equal(pessoaProprietario.get(CNPJ_CPF), cpfCnpj)
                    ),
                    criteriaBuilder.and(
                            criteriaBuilder.isFalse(documentoTipo.get(POR_CADASTRO_GERAL)),
                            criteriaBuilder.equal(root.get(CNPJ_CPF), cpfCnpj)
                    )
                )
            );
        };
    }

}
