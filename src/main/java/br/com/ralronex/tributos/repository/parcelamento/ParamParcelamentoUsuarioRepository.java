/*
 * Links users to installment-plan parameters and answers which parameters a user may use. The JPQL
 * query grants access through either a ParamParcelamentoUsuario row or the user's
 * permissaoTotalParcelamento flag, and it also applies the validity window. The native query lists
 * every non-deactivated parameter beside one user with a per-row permission value. That value
 * comes only from explicit link rows, without the dates or the total-permission flag.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoUsuario;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoUsuarioPk;
import br.com.ralronex.tributos.repository.projections.ParamParcelamentoUsuarioProjection;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Keyed by ParamParcelamentoUsuarioPk. In getAllByUsuario, permissao is the text 'true' or
 * 'false'. Because of the left join, nome and cnpjCpf are null for a user with no pessoa. An
 * unknown user yields no rows, since the cross join with tribparamparcelamento needs a matching
 * usuario.
 */
public interface ParamParcelamentoUsuarioRepository
                extends CrudRepository<ParamParcelamentoUsuario, ParamParcelamentoUsuarioPk> {

        /**
         * Returns only the explicit link rows, so a user who relies on permissaoTotalParcelamento
         * alone gets an empty list here, even though findAtivosByIdUsuario returns parameters for
         * that user.
         */
        List<ParamParcelamentoUsuario> findByIdUsuario(String idUsuario);

        /**
         * Lista parametros de parcelamento ativos (nao desativados) e dentro do
         * periodo de vigencia para um determinado usuario.
         * Um usuario tem acesso a um parametro se:
         * - Ha registro em ParamParcelamentoUsuario vinculando usuario e parametro;
         * - OU o usuario possui permissaoTotalParcelamento = true.
         */
        @Query("SELECT pp FROM ParamParcelamento pp WHERE " +
                        "pp.desativado = false AND " +
                        "(pp.inicioVigencia <= CURRENT_DATE OR pp.inicioVigencia IS NULL) AND " +
                        "(pp.fimVigencia >= CURRENT_DATE OR pp.fimVigencia IS NULL) AND " +
                        "(EXISTS (SELECT 1 FROM ParamParcelamentoUsuario ppu " +
                        "             WHERE ppu.parametroParcelamento = pp AND ppu.id.usuario = :usuario) " +
                        "     OR EXISTS (SELECT 1 FROM Usuario u " +
                        "                WHERE u.id = :usuario AND u.permissaoTotalParcelamento = true))")
        List<ParamParcelamento> findAtivosByIdUsuario(@Param("usuario") String usuario);

        /*
         * Retorna a lista de paramParcelamento nao desativados com o atributo
         * permissao (true/false) para o usuário informado.
         * 
         * Campos retornados paramParcelamento.idparametroparcelamento
         * paramParcelamento.tipo paramParcelamento.descricao usuario.usuario
         * permissao(true/false) usuario.pessoa pessoa.nome pessoa.cnpj_cpf
         */
        @Query(value = "    select tpp.idparametroparcelamento as id, " +
                        "           tpp.tipo, " +
                        "           tpp.descricao, " +
                        "           u.usuario, " +
                        "           case when ( select count(1) " +
                        "                         from tribparamparcelamentousuario " +
                        "                        where idparametroparcelamento = tpp.idparametroparcelamento " +
                        "                          and usuario = u.usuario ) > 0 " +
                        "             then 'true' " +
                        "             else 'false' " +
                        "           end as permissao, " +
                        "           u.pessoa, " +
                        "           p.nome, " +
                        "           p.cnpj_cpf as cnpjCpf " +
                        "      from tribparamparcelamento      " +
                        " tpp, " +
                        "           usuario                      " +
                        " u " +
                        " left join pessoa                   " +
                        " p on ( u.pessoa = p.pessoa ) " +
                        "     where tpp.desativado = 'N' " +
                        "       and u.usuario = :usuario " +
                        "     order by u.usuario, tpp.tipo, tpp.idparametroparcelamento ", nativeQuery = true)
        public List<ParamParcelamentoUsuarioProjection> getAllByUsuario(@Param("usuario") String usuario);
}
