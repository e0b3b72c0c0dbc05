-- Inserts into the rol the receitas of its parcelas with the surcharges already calculated: the format
-- placeholder receives the value tuples built by RolDebitoParcelaTributoDTO.buildInsertValues, in this
-- column order. No named parameters; any literal percent sign in this file must be doubled.
INSERT INTO tribroldebitoparcelareceita (idrol, iddebito, parcela, iddebitoparcelareceita, receita, valor,
                                         valorjuros, valormulta, valorcorrecao, valoratualizado)
VALUES %s
