/*
 * Maps one row of an open-debt query to a DebitoEmAbertoDTO, reading each column by its lowercase
 * alias through RowMapperUtils.getvalue with the matching ResultSet getter. Dates are turned from
 * java.sql.Date into LocalDate, and flags stored as S/N text become booleans. Refis eligibility is
 * settled last, from the column and from the DTO's own check.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Optional;

/**
 * Extends the shared bean mapper but overrides mapRow, so columns are read only under the names
 * listed here. A renamed alias in the query must be renamed here too.
 */
public class DebitoEmAbertoDTORowMapper extends RalronexBeanPropertyRowMapper<DebitoEmAbertoDTO> {
    public DebitoEmAbertoDTORowMapper(){
        // The class passed to the superclass is the DTO type this mapper produces.
        super(DebitoEmAbertoDTO.class);
    }


    @Override
    public DebitoEmAbertoDTO mapRow(ResultSet rs, int rowNumber) throws SQLException { 
        // A fresh DTO is created for each row, so mapped rows share no state.
        DebitoEmAbertoDTO dto = new DebitoEmAbertoDTO();
        // Each numeric column is read through the getter reference passed to getvalue, and the
        // result goes straight into the setter.
        dto.setTipoCadastro(RowMapperUtils.getvalue(rs, "tipocadastro", ResultSet::getLong));
        dto.setCadastroGeral(RowMapperUtils.getvalue(rs, "cadastrogeral", ResultSet::getLong));
        dto.setPessoa(RowMapperUtils.getvalue(rs, "pessoa", ResultSet::getLong));
        dto.setEntidade(RowMapperUtils.getvalue(rs, "entidade", ResultSet::getLong));
        dto.setExercicio(RowMapperUtils.getvalue(rs, "exercicio", ResultSet::getLong));
        dto.setDivida(RowMapperUtils.getvalue(rs, "divida", ResultSet::getLong));
        dto.setSubDivida(RowMapperUtils.getvalue(rs, "subdivida", ResultSet::getLong));
        dto.setTributo(RowMapperUtils.getvalue(rs, "tributo", ResultSet::getString));
        // The Optional chain turns a null date into a null LocalDate instead of failing in
        // toLocalDate; the other date columns follow the same pattern.
        dto.setDataLancamento(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "datalancamento", ResultSet::getDate)).map(Date::toLocalDate).orElse(null));
        dto.setDataVencimento(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "datavencimento", ResultSet::getDate)).map(Date::toLocalDate).orElse(null));
        dto.setDataPrimeiraParcela(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "dataprimeiraparcela", ResultSet::getDate)).map(Date::toLocalDate).orElse(null));
        dto.setDataCorrecaoIgpm(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "datacorrecaoigpm", ResultSet::getDate)).map(Date::toLocalDate).orElse(null));
        dto.setSituacaoLegal(RowMapperUtils.getvalue(rs, "situacaolegal", ResultSet::getInt));
        dto.setValorPrincipal(RowMapperUtils.getvalue(rs, "valorprincipal", ResultSet::getBigDecimal));
        dto.setFormaCorrecao(RowMapperUtils.getvalue(rs, "formacorrecao", ResultSet::getLong));
        dto.setParcelado(RowMapperUtils.getvalue(rs, "parcelado", ResultSet::getBoolean));
        dto.setReparcelado(RowMapperUtils.getvalue(rs, "reparcelado", ResultSet::getBoolean));
        dto.setConstituido(RowMapperUtils.getvalue(rs, "constituido", ResultSet::getBoolean));
        dto.setIdDebitoParcelaReceita(RowMapperUtils.getvalue(rs, "iddebitoparcelareceita", ResultSet::getLong));
        dto.setIdDebito(RowMapperUtils.getvalue(rs, "iddebito", ResultSet::getLong));
        dto.setParcela(RowMapperUtils.getvalue(rs, "parcela", ResultSet::getLong));
        dto.setEmiteBoleto(RowMapperUtils.getvalue(rs, "emiteboleto", ResultSet::getBoolean));
        dto.setDescricaoDivida(RowMapperUtils.getvalue(rs, "descricaodivida", ResultSet::getString));
        dto.setTipoSituacaoParcela(RowMapperUtils.getvalue(rs, "tiposituacaoparcela", ResultSet::getLong));
        dto.setIdProtesto(RowMapperUtils.getvalue(rs, "idprotesto", ResultSet::getLong));
        dto.setSituacaoDebitoDescricao(RowMapperUtils.getvalue(rs, "situacaodebitodescricao", ResultSet::getString));
        dto.setSituacaoDebitoSigla(RowMapperUtils.getvalue(rs, "situacaodebitosigla", ResultSet::getString));
        dto.setUsuario(RowMapperUtils.getvalue(rs, "usuario", ResultSet::getString));
        dto.setNoProcessoComumUnica(RowMapperUtils.getvalue(rs, "noprocessocomumunica", ResultSet::getString));
        dto.setIdParcelamento(RowMapperUtils.getvalue(rs, "idparcelamento", ResultSet::getLong));
        dto.setDescontoParcelamento(RowMapperUtils.getvalue(rs, "descontoparcelamento", ResultSet::getBigDecimal));
        dto.setDescontoMultaParcelamento(RowMapperUtils.getvalue(rs, "descontomultaparcelamento", ResultSet::getBigDecimal));
        dto.setDescontoJurosParcelamento(RowMapperUtils.getvalue(rs, "descontojurosparcelamento", ResultSet::getBigDecimal));
        dto.setDescontoJurosFinanParcelamento(RowMapperUtils.getvalue(rs, "descontojurosfinanparcelamento", ResultSet::getBigDecimal));
        dto.setNumeroParcelamento(RowMapperUtils.getvalue(rs, "numeroparcelamento", ResultSet::getLong));
        dto.setExercicioParcelamento(RowMapperUtils.getvalue(rs, "exercicioparcelamento", ResultSet::getLong));
        dto.setClassificacaoTributo(RowMapperUtils.getvalue(rs, "classificacaotributo", ResultSet::getString));
        dto.setClassificacaoTipoTributo(RowMapperUtils.getvalue(rs, "classificacaotipotributo", ResultSet::getLong));
        dto.setIdCertidao(RowMapperUtils.getvalue(rs, "idcertidao", ResultSet::getLong));
        dto.setExercicioCertidao(RowMapperUtils.getvalue(rs, "exerciciocertidao", ResultSet::getLong));
        dto.setNumeroCertidao(RowMapperUtils.getvalue(rs, "numerocertidao", ResultSet::getLong));
        dto.setNegativacao(RowMapperUtils.getvalue(rs, "negativacao", ResultSet::getLong));
        // These aliases use underscores, unlike most of the others, and must match the query's
        // column names exactly.
        dto.setNumeroControleNegativacao(RowMapperUtils.getvalue(rs, "numerocontrole_negativacao", ResultSet::getString));
        dto.setNegativacaoAtiva(RowMapperUtils.getvalue(rs, "negativacao_ativa", ResultSet::getBoolean));
        dto.setDataNegativacao(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "datanegativacao", ResultSet::getDate)).map(Date::toLocalDate).orElse(null));
        // When this flag is missing it defaults to false rather than staying null.
        dto.setOriundoEstornoContrato(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "oriundoestornocontrato", ResultSet::getBoolean)).orElse(Boolean.FALSE));
        dto.setCartorio(RowMapperUtils.getvalue(rs, "cartorio", ResultSet::getLong));
        // The text column is parsed by BooleanSimNao.fromValue, and only SIM yields true. A null
        // column yields false, and superSimples below works the same way.
        dto.setPorContribuinte(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "porcontribuinte", ResultSet::getString))
                .map(BooleanSimNao::fromValue)
                .map(BooleanSimNao.SIM::equals)
                .orElse(Boolean.FALSE));
        dto.setSuperSimples(Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "supersimples", ResultSet::getString))
                .map(BooleanSimNao::fromValue)
                .map(BooleanSimNao.SIM::equals)
                .orElse(Boolean.FALSE));
        dto.setDataLimiteVencimentoBoleto(Optional.ofNullable(RowMapperUtils.getvalue(rs, "datalimitevencimentoboleto", ResultSet::getDate))
                .map(Date::toLocalDate)
                .orElse(null));
        // ifPresent skips the setter when the date is null, so the DTO keeps whatever default it
        // has instead of being set to null. The same holds for datadividaativa.
        Optional.ofNullable(RowMapperUtils.getvalue(rs, "datacorrecaoparcela", ResultSet::getDate)).map(Date::toLocalDate)
                .ifPresent(dto::setDataCorrecaoParcela);
        Optional.ofNullable(RowMapperUtils.getvalue(rs, "datadividaativa", ResultSet::getDate)).map(Date::toLocalDate)
                .ifPresent(dto::setDataDividaAtiva);

        /* Dívida */
        boolean dividaPassivelRefis = Optional
                .ofNullable(RowMapperUtils.getvalue(rs, "passivelrefis", ResultSet::getString))
                .map(String::trim)
                .map(passivel -> "S".equalsIgnoreCase(passivel))
                .orElse(Boolean.FALSE);
        // The passivelrefis column is trimmed and compared with "S" ignoring case, so " s " counts
        // as yes and null as no. The result is then ANDed with isElegivelRefis, which is called
        // after every field above is filled, so a debt marked S still ends false when that check
        // fails.
        dto.setPassivelRefis(dividaPassivelRefis && dto.isElegivelRefis());

        // Unlike oriundoestornocontrato, this flag gets no false default.
        dto.setCancelamentoPendente(RowMapperUtils.getvalue(rs, "cancelamento_pendente", ResultSet::getBoolean));

        return dto;
    }

}
