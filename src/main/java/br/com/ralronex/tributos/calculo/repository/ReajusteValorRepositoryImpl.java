/*
 * Runs the custom value-adjustment SQL through named-parameter JDBC for three value stores:
 * value-table cells, street frontages per exercise and generic frontages per exercise. Each load
 * method returns one exercise's current values as ReajusteTabelaValorAlteracaoDTO rows. Each
 * update method copies values back into the store from the tribreajustevaloritem rows that carry
 * one adjustment id and the matching tipo, joined on the item's idtabela, which must equal the key
 * the loader returned as idtabela. The updates use PostgreSQL UPDATE ... FROM syntax.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.dto.ReajusteTabelaValorAlteracaoDTO;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class ReajusteValorRepositoryImpl implements ReajusteValorCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<ReajusteTabelaValorAlteracaoDTO> loadItensTabelaValor(Long exercicio) {

        StringBuilder sql = new StringBuilder();
        // Only cells of DOUBLE columns described as resultado, in any letter case, are read, from
        // the exercise's tables flagged for annual adjustment. The text value of a cell is cast to
        // numeric(15,4), and a null cell reads as 0.
        sql.append("select tv.id, tvcl.id as idtabela, tvcl.linha as sequencia, tv.nome, tv.descricao, cast(coalesce(tvcl.valor,'0') as numeric(15,4)) as valor\n");
        sql.append("from tabelavalor tv\n");
        sql.append("join tabelavalorcoluna tvc\n");
        sql.append(" on tv.id = tvc.idtabelavalor\n");
        sql.append("join tabelavalorcelula tvcl\n");
        sql.append(" on tvc.id = tvcl.idtabelavalorcoluna\n");
        sql.append("and tvc.tipo = 'DOUBLE'\n");
        sql.append("and lower(tvc.descricao) = 'resultado'\n");
        sql.append("where tv.exercicio = :exercicio\n");
        sql.append("and tv.reajusteanual = 'S'\n");
        sql.append("order by tv.id, tvcl.id, tvcl.linha");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);

        return this.namedParameterJdbcTemplate.query(sql.toString(), parameters, new RalronexBeanPropertyRowMapper(ReajusteTabelaValorAlteracaoDTO.class));
    }

    @Override
    public void atualizarTabelaValorByReajuste(Long idReajuste, Boolean estornar) {

        // Applying writes the adjusted value; estornar TRUE writes the original value back, and
        // null counts as false.
        String colunaValor = "valoratualizado";

        if(Boolean.TRUE.equals(estornar)){
            colunaValor = "valor";
        }

        StringBuilder sqlUpdate = new StringBuilder();
        // to_char with FM9999999990.0000 stores the number as text with four decimals and no
        // padding: 12.5 becomes 12.5000 and 0.5 becomes 0.5000.
        sqlUpdate.append("update tabelavalorcelula tvc set valor = to_char(rvi." + colunaValor + ", 'FM9999999990.0000')\n");
        sqlUpdate.append("from tribreajustevaloritem rvi\n");
        sqlUpdate.append("where rvi.idreajustevalor = :idReajuste\n");
        sqlUpdate.append("and rvi.tipo = 'TABELA_VALOR'\n");
        // Each item of tipo TABELA_VALOR updates the single cell whose id it holds.
        sqlUpdate.append("and rvi.idtabela = tvc.id");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idReajuste", idReajuste);

        namedParameterJdbcTemplate.update(sqlUpdate.toString(), parameters);
    }


    @Override
    public List<ReajusteTabelaValorAlteracaoDTO> loadItensTabelaTestada(Long exercicio) {
        StringBuilder sql = new StringBuilder();
        // id is the frontage and idtabela is the per-exercise row key. Null land and ITBI values
        // read as 0, and a frontage with no street section gets logradourotrecho 0 through the
        // left join.
        sql.append(
                "select lte.idlogradourotestada as id, lte.idkey as idtabela, lte.sequencia, coalesce(lte.valorterreno,0) as valor, coalesce(lte.valorterrenoitbi,0) as valoritbi,\n");
        sql.append("       lt.cidade, lt.bairro, lt.logradouro,\n");
        sql.append("       coalesce(lt.distrito,'') as distrito, coalesce(lt.setor,'') as setor,\n");
        sql.append("       coalesce(lt.quadra,'') as quadra, coalesce(ltrch.idkey,0) as logradourotrecho\n");
        sql.append("from triblogradourotestadaexercicio lte\n");
        sql.append("join triblogradourotestada lt\n");
        sql.append(" on lte.idlogradourotestada = lt.idlogradourotestada\n");
        sql.append("left join triblogradourotrecho ltrch\n");
        sql.append(" on lt.logradourotrecho_idkey = ltrch.idkey\n");
        sql.append("where lte.exercicio = :exercicio\n");
        // Rows whose two values are both zero or null are skipped, since there is nothing to
        // adjust.
        sql.append("and (coalesce(lte.valorterreno,0) > 0 or coalesce(lte.valorterrenoitbi,0) > 0)\n");
        sql.append(
                "order by lt.logradouro, coalesce(lt.distrito,''),  coalesce(lt.setor,''), coalesce(lt.quadra,'')");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);

        return this.namedParameterJdbcTemplate.query(sql.toString(), parameters,
                new RalronexBeanPropertyRowMapper(ReajusteTabelaValorAlteracaoDTO.class));
    }
    @Override
    public void atualizarTestadasByReajuste(Long idReajuste, Boolean estornar) {

        // The land and ITBI values switch together between the adjusted columns and the original
        // columns.
        String colunaValor1 = "valoratualizado";
        String colunaValor2 = "valoritbiatualizado";

        if(Boolean.TRUE.equals(estornar)){

            colunaValor1 = "valor";
            colunaValor2 = "valoritbi";

        }

        StringBuilder sqlUpdate = new StringBuilder();

        // The values are written as numbers, without the text formatting used for table cells.
        sqlUpdate.append("update triblogradourotestadaexercicio lte set valorterreno = rvi." + colunaValor1 + ", valorterrenoitbi = rvi." + colunaValor2 + "\n");
        sqlUpdate.append("from tribreajustevaloritem rvi\n");
        sqlUpdate.append("where rvi.idreajustevalor = :idReajuste\n");
        sqlUpdate.append("and rvi.tipo = 'TABELA_TESTADA'\n");
        sqlUpdate.append("and rvi.idtabela = lte.idkey");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idReajuste", idReajuste);

        namedParameterJdbcTemplate.update(sqlUpdate.toString(), parameters);

    }

    @Override
	public List<ReajusteTabelaValorAlteracaoDTO> loadItensTabelaTestadaGenerica(Long exercicio) {
		StringBuilder sql = new StringBuilder();
		
		// valoritbi is the constant 0 for every row, and valorm2 comes back as valor.
		sql.append("select tg.idkey as id, tge.id as idtabela, coalesce(tge.valorm2) as valor, 0 as valoritbi, tg.tipocadastro, tg.cadastrogeral, tg.logradouro,\n" );
		sql.append("       ci.distrito_inscricaocadastral as distrito,\n" );
		sql.append("       ci.setor_inscricaocadastral as setor,\n" );
		sql.append("       ci.quadra_inscricaocadastral as quadra,\n" );
		// principal becomes Sim only for S; N, any other value and null become Não.
		sql.append("       case when coalesce(tg.principal,'N') = 'S' then 'Sim' else 'Não' end as principal  \n");
		sql.append("from tribimobiliariotestadagenerica tg\n");
		sql.append("join testadagenericaexercicio tge\n");
		sql.append(" on tg.idkey = tge.testadagenerica_idkey\n");
		sql.append("join tribcadastroimobiliario ci\n");
		sql.append(" on tg.tribcadastroimobiliario_idkey = ci.tribcadastrogeral_idkey\n");
		sql.append("where tge.exercicio = :exercicio\n");
		// A null valorm2 fails this comparison, so only rows with a positive square-metre value
		// are returned.
		sql.append("and coalesce(tge.valorm2) > 0\n");
		sql.append("order by tg.logradouro, ci.distrito_inscricaocadastral, ci.setor_inscricaocadastral, ci.quadra_inscricaocadastral, tg.cadastrogeral");

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("exercicio", exercicio);

		return this.namedParameterJdbcTemplate.query(sql.toString(), parameters,
				new RalronexBeanPropertyRowMapper(ReajusteTabelaValorAlteracaoDTO.class));
	}

    @Override
	public void atualizarTestadasGenericasByReajuste(Long idReajuste, Boolean estornar) {

		// Uses the same apply or revert switch as the other updates, here for the square-metre
		// value.
		String colunaValor = "valoratualizado";

		if (Boolean.TRUE.equals(estornar)) {
			colunaValor = "valor";
		}

		StringBuilder sqlUpdate = new StringBuilder();
		sqlUpdate.append("update testadagenericaexercicio tge set valorm2 = rvi." + colunaValor + "\n");
		sqlUpdate.append("from tribreajustevaloritem rvi\n");
		sqlUpdate.append("where rvi.idreajustevalor = :idReajuste\n");
		sqlUpdate.append("and rvi.tipo = 'TABELA_TESTADA_GENERICA'\n");
		// Items of tipo TABELA_TESTADA_GENERICA are matched to the per-exercise row through its
		// id.
		sqlUpdate.append("and rvi.idtabela = tge.id");

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("idReajuste", idReajuste);

		namedParameterJdbcTemplate.update(sqlUpdate.toString(), parameters);

	}

}
