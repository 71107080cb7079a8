/*
 * Holds a built-in table of countries and finds an entry by its two-letter code. The table is a
 * JSON array kept as one raw string; on first use of the object, Gson turns it into a list that
 * stays in memory. Lookups scan that list, so the string must be declared and parsed before any
 * lookup can run. Kotlin's object initialisation takes care of this order. Nothing is read from
 * disk or the network, so the table changes only when this source changes.
 */
package com.valvatia

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import java.util.Locale

/**
 * There is a single shared instance, set up by JVM class initialisation the first time any member
 * is touched, and that set-up is thread-safe. After it, the parsed list is only read. The
 * initialiser parses the JSON, so malformed JSON throws at first access as an
 * ExceptionInInitializerError. Every later access in the same class loader then fails with
 * NoClassDefFoundError rather than retrying. A JSON edit that breaks the syntax shows up wherever
 * the object is first used, not here.
 */
object Countries {
    private val countriesJson = """
      [
        {
          "name": "Afghanistan",
          "alpha-2": "AF",
          "alpha-3": "AFG",
          "dialCode": 93
        },
        {
          "name": "Åland Islands",
          "alpha-2": "AX",
          "alpha-3": "ALA",
          "dialCode": 358
        },
        {
          "name": "Albania",
          "alpha-2": "AL",
          "alpha-3": "ALB",
          "dialCode": 355
        },
        {
          "name": "Algeria",
          "alpha-2": "DZ",
          "alpha-3": "DZA",
          "dialCode": 213
        },
        {
          "name": "American Samoa",
          "alpha-2": "AS",
          "alpha-3": "ASM",
          "dialCode": 1
        },
        {
          "name": "Andorra",
          "alpha-2": "AD",
          "alpha-3": "AND",
          "dialCode": 376
        },
        {
          "name": "Angola",
          "alpha-2": "AO",
          "alpha-3": "AGO",
          "dialCode": 244
        },
        {
          "name": "Anguilla",
          "alpha-2": "AI",
          "alpha-3": "AIA",
          "dialCode": 1
        },
        {
          "name": "Antarctica",
          "alpha-2": "AQ",
          "alpha-3": "ATA",
          "dialCode": 672
        },
        {
          "name": "Antigua and Barbuda",
          "alpha-2": "AG",
          "alpha-3": "ATG",
          "dialCode": 1
        },
        {
          "name": "Argentina",
          "alpha-2": "AR",
          "alpha-3": "ARG",
          "dialCode": 54
        },
        {
          "name": "Armenia",
          "alpha-2": "AM",
          "alpha-3": "ARM",
          "dialCode": 374
        },
        {
          "name": "Aruba",
          "alpha-2": "AW",
          "alpha-3": "ABW",
          "dialCode": 297
        },
        {
          "name": "Australia",
          "alpha-2": "AU",
          "alpha-3": "AUS",
          "dialCode": 61
        },
        {
          "name": "Austria",
          "alpha-2": "AT",
          "alpha-3": "AUT",
          "dialCode": 43
        },
        {
          "name": "Azerbaijan",
          "alpha-2": "AZ",
          "alpha-3": "AZE",
          "dialCode": 994
        },
        {
          "name": "Bahamas",
          "alpha-2": "BS",
          "alpha-3": "BHS",
          "dialCode": 1
        },
        {
          "name": "Bahrain",
          "alpha-2": "BH",
          "alpha-3": "BHR",
          "dialCode": 973
        },
        {
          "name": "Bangladesh",
          "alpha-2": "BD",
          "alpha-3": "BGD",
          "dialCode": 880
        },
        {
          "name": "Barbados",
          "alpha-2": "BB",
          "alpha-3": "BRB",
          "dialCode": 1
        },
        {
          "name": "Belarus",
          "alpha-2": "BY",
          "alpha-3": "BLR",
          "dialCode": 375
        },
        {
          "name": "Belgium",
          "alpha-2": "BE",
          "alpha-3": "BEL",
          "dialCode": 32
        },
        {
          "name": "Belize",
          "alpha-2": "BZ",
          "alpha-3": "BLZ",
          "dialCode": 501
        },
        {
          "name": "Benin",
          "alpha-2": "BJ",
          "alpha-3": "BEN",
          "dialCode": 229
        },
        {
          "name": "Bermuda",
          "alpha-2": "BM",
          "alpha-3": "BMU",
          "dialCode": 1
        },
        {
          "name": "Bhutan",
          "alpha-2": "BT",
          "alpha-3": "BTN",
          "dialCode": 975
        },
        {
          "name": "Bolivia (Plurinational State of)",
          "alpha-2": "BO",
          "alpha-3": "BOL",
          "dialCode": 591
        },
        {
          "name": "Bonaire, Sint Eustatius and Saba",
          "alpha-2": "BQ",
          "alpha-3": "BES",
          "dialCode": 599
        },
        {
          "name": "Bosnia and Herzegovina",
          "alpha-2": "BA",
          "alpha-3": "BIH",
          "dialCode": 387
        },
        {
          "name": "Botswana",
          "alpha-2": "BW",
          "alpha-3": "BWA",
          "dialCode": 267
        },
        {
          "name": "Bouvet Island",
          "alpha-2": "BV",
          "alpha-3": "BVT",
          "dialCode": 55
        },
        {
          "name": "Brazil",
          "alpha-2": "BR",
          "alpha-3": "BRA",
          "dialCode": 55
        },
        {
          "name": "British Indian Ocean Territory",
          "alpha-2": "IO",
          "alpha-3": "IOT",
          "dialCode": 246
        },
        {
          "name": "Brunei Darussalam",
          "alpha-2": "BN",
          "alpha-3": "BRN",
          "dialCode": 673
        },
        {
          "name": "Bulgaria",
          "alpha-2": "BG",
          "alpha-3": "BGR",
          "dialCode": 359
        },
        {
          "name": "Burkina Faso",
          "alpha-2": "BF",
          "alpha-3": "BFA",
          "dialCode": 226
        },
        {
          "name": "Burundi",
          "alpha-2": "BI",
          "alpha-3": "BDI",
          "dialCode": 257
        },
        {
          "name": "Cabo Verde",
          "alpha-2": "CV",
          "alpha-3": "CPV",
          "dialCode": 238
        },
        {
          "name": "Cambodia",
          "alpha-2": "KH",
          "alpha-3": "KHM",
          "dialCode": 855
        },
        {
          "name": "Cameroon",
          "alpha-2": "CM",
          "alpha-3": "CMR",
          "dialCode": 237
        },
        {
          "name": "Canada",
          "alpha-2": "CA",
          "alpha-3": "CAN",
          "dialCode": 1
        },
        {
          "name": "Cayman Islands",
          "alpha-2": "KY",
          "alpha-3": "CYM",
          "dialCode": 1
        },
        {
          "name": "Central African Republic",
          "alpha-2": "CF",
          "alpha-3": "CAF",
          "dialCode": 236
        },
        {
          "name": "Chad",
          "alpha-2": "TD",
          "alpha-3": "TCD",
          "dialCode": 235
        },
        {
          "name": "Chile",
          "alpha-2": "CL",
          "alpha-3": "CHL",
          "dialCode": 56
        },
        {
          "name": "China",
          "alpha-2": "CN",
          "alpha-3": "CHN",
          "dialCode": 86
        },
        {
          "name": "Christmas Island",
          "alpha-2": "CX",
          "alpha-3": "CXR",
          "dialCode": 61
        },
        {
          "name": "Cocos (Keeling) Islands",
          "alpha-2": "CC",
          "alpha-3": "CCK",
          "dialCode": 61
        },
        {
          "name": "Colombia",
          "alpha-2": "CO",
          "alpha-3": "COL",
          "dialCode": 57
        },
        {
          "name": "Comoros",
          "alpha-2": "KM",
          "alpha-3": "COM",
          "dialCode": 269
        },
        {
          "name": "Congo",
          "alpha-2": "CG",
          "alpha-3": "COG",
          "dialCode": 242
        },
        {
          "name": "Congo, Democratic Republic of the",
          "alpha-2": "CD",
          "alpha-3": "COD",
          "dialCode": 243
        },
        {
          "name": "Cook Islands",
          "alpha-2": "CK",
          "alpha-3": "COK",
          "dialCode": 682
        },
        {
          "name": "Costa Rica",
          "alpha-2": "CR",
          "alpha-3": "CRI",
          "dialCode": 506
        },
        {
          "name": "Côte d'Ivoire",
          "alpha-2": "CI",
          "alpha-3": "CIV",
          "dialCode": 225
        },
        {
          "name": "Croatia",
          "alpha-2": "HR",
          "alpha-3": "HRV",
          "dialCode": 385
        },
        {
          "name": "Curaçao",
          "alpha-2": "CW",
          "alpha-3": "CUW",
          "dialCode": 599
        },
        {
          "name": "Cyprus",
          "alpha-2": "CY",
          "alpha-3": "CYP",
          "dialCode": 357
        },
        {
          "name": "Czechia",
          "alpha-2": "CZ",
          "alpha-3": "CZE",
          "dialCode": 420
        },
        {
          "name": "Denmark",
          "alpha-2": "DK",
          "alpha-3": "DNK",
          "dialCode": 45
        },
        {
          "name": "Djibouti",
          "alpha-2": "DJ",
          "alpha-3": "DJI",
          "dialCode": 253
        },
        {
          "name": "Dominica",
          "alpha-2": "DM",
          "alpha-3": "DMA",
          "dialCode": 1
        },
        {
          "name": "Dominican Republic",
          "alpha-2": "DO",
          "alpha-3": "DOM",
          "dialCode": 1
        },
        {
          "name": "Ecuador",
          "alpha-2": "EC",
          "alpha-3": "ECU",
          "dialCode": 593
        },
        {
          "name": "Egypt",
          "alpha-2": "EG",
          "alpha-3": "EGY",
          "dialCode": 20
        },
        {
          "name": "El Salvador",
          "alpha-2": "SV",
          "alpha-3": "SLV",
          "dialCode": 503
        },
        {
          "name": "Equatorial Guinea",
          "alpha-2": "GQ",
          "alpha-3": "GNQ",
          "dialCode": 240
        },
        {
          "name": "Eritrea",
          "alpha-2": "ER",
          "alpha-3": "ERI",
          "dialCode": 291
        },
        {
          "name": "Estonia",
          "alpha-2": "EE",
          "alpha-3": "EST",
          "dialCode": 372
        },
        {
          "name": "Eswatini",
          "alpha-2": "SZ",
          "alpha-3": "SWZ",
          "dialCode": 268
        },
        {
          "name": "Ethiopia",
          "alpha-2": "ET",
          "alpha-3": "ETH",
          "dialCode": 251
        },
        {
          "name": "Falkland Islands (Malvinas)",
          "alpha-2": "FK",
          "alpha-3": "FLK",
          "dialCode": 500
        },
        {
          "name": "Faroe Islands",
          "alpha-2": "FO",
          "alpha-3": "FRO",
          "dialCode": 298
        },
        {
          "name": "Fiji",
          "alpha-2": "FJ",
          "alpha-3": "FJI",
          "dialCode": 679
        },
        {
          "name": "Finland",
          "alpha-2": "FI",
          "alpha-3": "FIN",
          "dialCode": 358
        },
        {
          "name": "France",
          "alpha-2": "FR",
          "alpha-3": "FRA",
          "dialCode": 33
        },
        {
          "name": "French Guiana",
          "alpha-2": "GF",
          "alpha-3": "GUF",
          "dialCode": 594
        },
        {
          "name": "French Polynesia",
          "alpha-2": "PF",
          "alpha-3": "PYF",
          "dialCode": 689
        },
        {
          "name": "French Southern Territories",
          "alpha-2": "TF",
          "alpha-3": "ATF",
          "dialCode": 262
        },
        {
          "name": "Gabon",
          "alpha-2": "GA",
          "alpha-3": "GAB",
          "dialCode": 241
        },
        {
          "name": "Gambia",
          "alpha-2": "GM",
          "alpha-3": "GMB",
          "dialCode": 220
        },
        {
          "name": "Georgia",
          "alpha-2": "GE",
          "alpha-3": "GEO",
          "dialCode": 995
        },
        {
          "name": "Germany",
          "alpha-2": "DE",
          "alpha-3": "DEU",
          "dialCode": 49
        },
        {
          "name": "Ghana",
          "alpha-2": "GH",
          "alpha-3": "GHA",
          "dialCode": 233
        },
        {
          "name": "Gibraltar",
          "alpha-2": "GI",
          "alpha-3": "GIB",
          "dialCode": 350
        },
        {
          "name": "Greece",
          "alpha-2": "GR",
          "alpha-3": "GRC",
          "dialCode": 30
        },
        {
          "name": "Greenland",
          "alpha-2": "GL",
          "alpha-3": "GRL",
          "dialCode": 299
        },
        {
          "name": "Grenada",
          "alpha-2": "GD",
          "alpha-3": "GRD",
          "dialCode": 1
        },
        {
          "name": "Guadeloupe",
          "alpha-2": "GP",
          "alpha-3": "GLP",
          "dialCode": 590
        },
        {
          "name": "Guam",
          "alpha-2": "GU",
          "alpha-3": "GUM",
          "dialCode": 1
        },
        {
          "name": "Guatemala",
          "alpha-2": "GT",
          "alpha-3": "GTM",
          "dialCode": 502
        },
        {
          "name": "Guernsey",
          "alpha-2": "GG",
          "alpha-3": "GGY",
          "dialCode": 44
        },
        {
          "name": "Guinea",
          "alpha-2": "GN",
          "alpha-3": "GIN",
          "dialCode": 224
        },
        {
          "name": "Guinea-Bissau",
          "alpha-2": "GW",
          "alpha-3": "GNB",
          "dialCode": 245
        },
        {
          "name": "Guyana",
          "alpha-2": "GY",
          "alpha-3": "GUY",
          "dialCode": 592
        },
        {
          "name": "Haiti",
          "alpha-2": "HT",
          "alpha-3": "HTI",
          "dialCode": 509
        },
        {
          "name": "Heard Island and McDonald Islands",
          "alpha-2": "HM",
          "alpha-3": "HMD",
          "dialCode": 0
        },
        {
          "name": "Holy See",
          "alpha-2": "VA",
          "alpha-3": "VAT",
          "dialCode": 379
        },
        {
          "name": "Honduras",
          "alpha-2": "HN",
          "alpha-3": "HND",
          "dialCode": 504
        },
        {
          "name": "Hong Kong",
          "alpha-2": "HK",
          "alpha-3": "HKG",
          "dialCode": 852
        },
        {
          "name": "Hungary",
          "alpha-2": "HU",
          "alpha-3": "HUN",
          "dialCode": 36
        },
        {
          "name": "Iceland",
          "alpha-2": "IS",
          "alpha-3": "ISL",
          "dialCode": 354
        },
        {
          "name": "India",
          "alpha-2": "IN",
          "alpha-3": "IND",
          "dialCode": 91
        },
        {
          "name": "Indonesia",
          "alpha-2": "ID",
          "alpha-3": "IDN",
          "dialCode": 62
        },
        {
          "name": "Iraq",
          "alpha-2": "IQ",
          "alpha-3": "IRQ",
          "dialCode": 964
        },
        {
          "name": "Ireland",
          "alpha-2": "IE",
          "alpha-3": "IRL",
          "dialCode": 353
        },
        {
          "name": "Isle of Man",
          "alpha-2": "IM",
          "alpha-3": "IMN",
          "dialCode": 44
        },
        {
          "name": "Israel",
          "alpha-2": "IL",
          "alpha-3": "ISR",
          "dialCode": 972
        },
        {
          "name": "Italy",
          "alpha-2": "IT",
          "alpha-3": "ITA",
          "dialCode": 39
        },
        {
          "name": "Jamaica",
          "alpha-2": "JM",
          "alpha-3": "JAM",
          "dialCode": 1
        },
        {
          "name": "Japan",
          "alpha-2": "JP",
          "alpha-3": "JPN",
          "dialCode": 81
        },
        {
          "name": "Jersey",
          "alpha-2": "JE",
          "alpha-3": "JEY",
          "dialCode": 44
        },
        {
          "name": "Jordan",
          "alpha-2": "JO",
          "alpha-3": "JOR",
          "dialCode": 962
        },
        {
          "name": "Kazakhstan",
          "alpha-2": "KZ",
          "alpha-3": "KAZ",
          "dialCode": 7
        },
        {
          "name": "Kenya",
          "alpha-2": "KE",
          "alpha-3": "KEN",
          "dialCode": 254
        },
        {
          "name": "Kiribati",
          "alpha-2": "KI",
          "alpha-3": "KIR",
          "dialCode": 686
        },
        {
          "name": "Korea, Republic of",
          "alpha-2": "KR",
          "alpha-3": "KOR",
          "dialCode": 82
        },
        {
          "name": "Kosovo",
          "alpha-2": "XK",
          "alpha-3": "XKX",
          "dialCode": 383
        },
        {
          "name": "Kuwait",
          "alpha-2": "KW",
          "alpha-3": "KWT",
          "dialCode": 965
        },
        {
          "name": "Kyrgyzstan",
          "alpha-2": "KG",
          "alpha-3": "KGZ",
          "dialCode": 996
        },
        {
          "name": "Lao People's Democratic Republic",
          "alpha-2": "LA",
          "alpha-3": "LAO",
          "dialCode": 856
        },
        {
          "name": "Latvia",
          "alpha-2": "LV",
          "alpha-3": "LVA",
          "dialCode": 371
        },
        {
          "name": "Lebanon",
          "alpha-2": "LB",
          "alpha-3": "LBN",
          "dialCode": 961
        },
        {
          "name": "Lesotho",
          "alpha-2": "LS",
          "alpha-3": "LSO",
          "dialCode": 266
        },
        {
          "name": "Liberia",
          "alpha-2": "LR",
          "alpha-3": "LBR",
          "dialCode": 231
        },
        {
          "name": "Libya",
          "alpha-2": "LY",
          "alpha-3": "LBY",
          "dialCode": 218
        },
        {
          "name": "Liechtenstein",
          "alpha-2": "LI",
          "alpha-3": "LIE",
          "dialCode": 423
        },
        {
          "name": "Lithuania",
          "alpha-2": "LT",
          "alpha-3": "LTU",
          "dialCode": 370
        },
        {
          "name": "Luxembourg",
          "alpha-2": "LU",
          "alpha-3": "LUX",
          "dialCode": 352
        },
        {
          "name": "Macao",
          "alpha-2": "MO",
          "alpha-3": "MAC",
          "dialCode": 853
        },
        {
          "name": "Madagascar",
          "alpha-2": "MG",
          "alpha-3": "MDG",
          "dialCode": 261
        },
        {
          "name": "Malawi",
          "alpha-2": "MW",
          "alpha-3": "MWI",
          "dialCode": 265
        },
        {
          "name": "Malaysia",
          "alpha-2": "MY",
          "alpha-3": "MYS",
          "dialCode": 60
        },
        {
          "name": "Maldives",
          "alpha-2": "MV",
          "alpha-3": "MDV",
          "dialCode": 960
        },
        {
          "name": "Mali",
          "alpha-2": "ML",
          "alpha-3": "MLI",
          "dialCode": 223
        },
        {
          "name": "Malta",
          "alpha-2": "MT",
          "alpha-3": "MLT",
          "dialCode": 356
        },
        {
          "name": "Marshall Islands",
          "alpha-2": "MH",
          "alpha-3": "MHL",
          "dialCode": 692
        },
        {
          "name": "Martinique",
          "alpha-2": "MQ",
          "alpha-3": "MTQ",
          "dialCode": 596
        },
        {
          "name": "Mauritania",
          "alpha-2": "MR",
          "alpha-3": "MRT",
          "dialCode": 222
        },
        {
          "name": "Mauritius",
          "alpha-2": "MU",
          "alpha-3": "MUS",
          "dialCode": 230
        },
        {
          "name": "Mayotte",
          "alpha-2": "YT",
          "alpha-3": "MYT",
          "dialCode": 262
        },
        {
          "name": "Mexico",
          "alpha-2": "MX",
          "alpha-3": "MEX",
          "dialCode": 52
        },
        {
          "name": "Micronesia (Federated States of)",
          "alpha-2": "FM",
          "alpha-3": "FSM",
          "dialCode": 691
        },
        {
          "name": "Moldova, Republic of",
          "alpha-2": "MD",
          "alpha-3": "MDA",
          "dialCode": 373
        },
        {
          "name": "Monaco",
          "alpha-2": "MC",
          "alpha-3": "MCO",
          "dialCode": 377
        },
        {
          "name": "Mongolia",
          "alpha-2": "MN",
          "alpha-3": "MNG",
          "dialCode": 976
        },
        {
          "name": "Montenegro",
          "alpha-2": "ME",
          "alpha-3": "MNE",
          "dialCode": 382
        },
        {
          "name": "Montserrat",
          "alpha-2": "MS",
          "alpha-3": "MSR",
          "dialCode": 1
        },
        {
          "name": "Morocco",
          "alpha-2": "MA",
          "alpha-3": "MAR",
          "dialCode": 212
        },
        {
          "name": "Mozambique",
          "alpha-2": "MZ",
          "alpha-3": "MOZ",
          "dialCode": 258
        },
        {
          "name": "Myanmar",
          "alpha-2": "MM",
          "alpha-3": "MMR",
          "dialCode": 95
        },
        {
          "name": "Namibia",
          "alpha-2": "NA",
          "alpha-3": "NAM",
          "dialCode": 264
        },
        {
          "name": "Nauru",
          "alpha-2": "NR",
          "alpha-3": "NRU",
          "dialCode": 674
        },
        {
          "name": "Nepal",
          "alpha-2": "NP",
          "alpha-3": "NPL",
          "dialCode": 977
        },
        {
          "name": "Netherlands",
          "alpha-2": "NL",
          "alpha-3": "NLD",
          "dialCode": 31
        },
        {
          "name": "New Caledonia",
          "alpha-2": "NC",
          "alpha-3": "NCL",
          "dialCode": 687
        },
        {
          "name": "New Zealand",
          "alpha-2": "NZ",
          "alpha-3": "NZL",
          "dialCode": 64
        },
        {
          "name": "Nicaragua",
          "alpha-2": "NI",
          "alpha-3": "NIC",
          "dialCode": 505
        },
        {
          "name": "Niger",
          "alpha-2": "NE",
          "alpha-3": "NER",
          "dialCode": 227
        },
        {
          "name": "Nigeria",
          "alpha-2": "NG",
          "alpha-3": "NGA",
          "dialCode": 234
        },
        {
          "name": "Niue",
          "alpha-2": "NU",
          "alpha-3": "NIU",
          "dialCode": 683
        },
        {
          "name": "Norfolk Island",
          "alpha-2": "NF",
          "alpha-3": "NFK",
          "dialCode": 672
        },
        {
          "name": "North Macedonia",
          "alpha-2": "MK",
          "alpha-3": "MKD",
          "dialCode": 389
        },
        {
          "name": "Northern Mariana Islands",
          "alpha-2": "MP",
          "alpha-3": "MNP",
          "dialCode": 1
        },
        {
          "name": "Norway",
          "alpha-2": "NO",
          "alpha-3": "NOR",
          "dialCode": 47
        },
        {
          "name": "Oman",
          "alpha-2": "OM",
          "alpha-3": "OMN",
          "dialCode": 968
        },
        {
          "name": "Pakistan",
          "alpha-2": "PK",
          "alpha-3": "PAK",
          "dialCode": 92
        },
        {
          "name": "Palau",
          "alpha-2": "PW",
          "alpha-3": "PLW",
          "dialCode": 680
        },
        {
          "name": "Palestine, State of",
          "alpha-2": "PS",
          "alpha-3": "PSE",
          "dialCode": 970
        },
        {
          "name": "Panama",
          "alpha-2": "PA",
          "alpha-3": "PAN",
          "dialCode": 507
        },
        {
          "name": "Papua New Guinea",
          "alpha-2": "PG",
          "alpha-3": "PNG",
          "dialCode": 675
        },
        {
          "name": "Paraguay",
          "alpha-2": "PY",
          "alpha-3": "PRY",
          "dialCode": 595
        },
        {
          "name": "Peru",
          "alpha-2": "PE",
          "alpha-3": "PER",
          "dialCode": 51
        },
        {
          "name": "Philippines",
          "alpha-2": "PH",
          "alpha-3": "PHL",
          "dialCode": 63
        },
        {
          "name": "Pitcairn",
          "alpha-2": "PN",
          "alpha-3": "PCN",
          "dialCode": 64
        },
        {
          "name": "Poland",
          "alpha-2": "PL",
          "alpha-3": "POL",
          "dialCode": 48
        },
        {
          "name": "Portugal",
          "alpha-2": "PT",
          "alpha-3": "PRT",
          "dialCode": 351
        },
        {
          "name": "Puerto Rico",
          "alpha-2": "PR",
          "alpha-3": "PRI",
          "dialCode": 1
        },
        {
          "name": "Qatar",
          "alpha-2": "QA",
          "alpha-3": "QAT",
          "dialCode": 974
        },
        {
          "name": "Réunion",
          "alpha-2": "RE",
          "alpha-3": "REU",
          "dialCode": 262
        },
        {
          "name": "Romania",
          "alpha-2": "RO",
          "alpha-3": "ROU",
          "dialCode": 40
        },
        {
          "name": "Russian Federation",
          "alpha-2": "RU",
          "alpha-3": "RUS",
          "dialCode": 7
        },
        {
          "name": "Rwanda",
          "alpha-2": "RW",
          "alpha-3": "RWA",
          "dialCode": 250
        },
        {
          "name": "Saint Barthélemy",
          "alpha-2": "BL",
          "alpha-3": "BLM",
          "dialCode": 590
        },
        {
          "name": "Saint Helena, Ascension and Tristan da Cunha",
          "alpha-2": "SH",
          "alpha-3": "SHN",
          "dialCode": 290
        },
        {
          "name": "Saint Kitts and Nevis",
          "alpha-2": "KN",
          "alpha-3": "KNA",
          "dialCode": 1
        },
        {
          "name": "Saint Lucia",
          "alpha-2": "LC",
          "alpha-3": "LCA",
          "dialCode": 1
        },
        {
          "name": "Saint Martin (French part)",
          "alpha-2": "MF",
          "alpha-3": "MAF",
          "dialCode": 590
        },
        {
          "name": "Saint Pierre and Miquelon",
          "alpha-2": "PM",
          "alpha-3": "SPM",
          "dialCode": 508
        },
        {
          "name": "Saint Vincent and the Grenadines",
          "alpha-2": "VC",
          "alpha-3": "VCT",
          "dialCode": 1
        },
        {
          "name": "Samoa",
          "alpha-2": "WS",
          "alpha-3": "WSM",
          "dialCode": 685
        },
        {
          "name": "San Marino",
          "alpha-2": "SM",
          "alpha-3": "SMR",
          "dialCode": 378
        },
        {
          "name": "Sao Tome and Principe",
          "alpha-2": "ST",
          "alpha-3": "STP",
          "dialCode": 239
        },
        {
          "name": "Saudi Arabia",
          "alpha-2": "SA",
          "alpha-3": "SAU",
          "dialCode": 966
        },
        {
          "name": "Senegal",
          "alpha-2": "SN",
          "alpha-3": "SEN",
          "dialCode": 221
        },
        {
          "name": "Serbia",
          "alpha-2": "RS",
          "alpha-3": "SRB",
          "dialCode": 381
        },
        {
          "name": "Seychelles",
          "alpha-2": "SC",
          "alpha-3": "SYC",
          "dialCode": 248
        },
        {
          "name": "Sierra Leone",
          "alpha-2": "SL",
          "alpha-3": "SLE",
          "dialCode": 232
        },
        {
          "name": "Singapore",
          "alpha-2": "SG",
          "alpha-3": "SGP",
          "dialCode": 65
        },
        {
          "name": "Sint Maarten (Dutch part)",
          "alpha-2": "SX",
          "alpha-3": "SXM",
          "dialCode": 599
        },
        {
          "name": "Slovakia",
          "alpha-2": "SK",
          "alpha-3": "SVK",
          "dialCode": 421
        },
        {
          "name": "Slovenia",
          "alpha-2": "SI",
          "alpha-3": "SVN",
          "dialCode": 386
        },
        {
          "name": "Solomon Islands",
          "alpha-2": "SB",
          "alpha-3": "SLB",
          "dialCode": 677
        },
        {
          "name": "Somalia",
          "alpha-2": "SO",
          "alpha-3": "SOM",
          "dialCode": 252
        },
        {
          "name": "South Africa",
          "alpha-2": "ZA",
          "alpha-3": "ZAF",
          "dialCode": 27
        },
        {
          "name": "South Georgia and the South Sandwich Islands",
          "alpha-2": "GS",
          "alpha-3": "SGS",
          "dialCode": 500
        },
        {
          "name": "Spain",
          "alpha-2": "ES",
          "alpha-3": "ESP",
          "dialCode": 34
        },
        {
          "name": "Sri Lanka",
          "alpha-2": "LK",
          "alpha-3": "LKA",
          "dialCode": 94
        },
        {
          "name": "Suriname",
          "alpha-2": "SR",
          "alpha-3": "SUR",
          "dialCode": 597
        },
        {
          "name": "Svalbard and Jan Mayen",
          "alpha-2": "SJ",
          "alpha-3": "SJM",
          "dialCode": 47
        },
        {
          "name": "Sweden",
          "alpha-2": "SE",
          "alpha-3": "SWE",
          "dialCode": 46
        },
        {
          "name": "Switzerland",
          "alpha-2": "CH",
          "alpha-3": "CHE",
          "dialCode": 41
        },
        {
          "name": "Taiwan, Province of China",
          "alpha-2": "TW",
          "alpha-3": "TWN",
          "dialCode": 886
        },
        {
          "name": "Tajikistan",
          "alpha-2": "TJ",
          "alpha-3": "TJK",
          "dialCode": 992
        },
        {
          "name": "Tanzania, United Republic of",
          "alpha-2": "TZ",
          "alpha-3": "TZA",
          "dialCode": 255
        },
        {
          "name": "Thailand",
          "alpha-2": "TH",
          "alpha-3": "THA",
          "dialCode": 66
        },
        {
          "name": "Timor-Leste",
          "alpha-2": "TL",
          "alpha-3": "TLS",
          "dialCode": 670
        },
        {
          "name": "Togo",
          "alpha-2": "TG",
          "alpha-3": "TGO",
          "dialCode": 228
        },
        {
          "name": "Tokelau",
          "alpha-2": "TK",
          "alpha-3": "TKL",
          "dialCode": 690
        },
        {
          "name": "Tonga",
          "alpha-2": "TO",
          "alpha-3": "TON",
          "dialCode": 676
        },
        {
          "name": "Trinidad and Tobago",
          "alpha-2": "TT",
          "alpha-3": "TTO",
          "dialCode": 1
        },
        {
          "name": "Tunisia",
          "alpha-2": "TN",
          "alpha-3": "TUN",
          "dialCode": 216
        },
        {
          "name": "Turkey",
          "alpha-2": "TR",
          "alpha-3": "TUR",
          "dialCode": 90
        },
        {
          "name": "Turkmenistan",
          "alpha-2": "TM",
          "alpha-3": "TKM",
          "dialCode": 993
        },
        {
          "name": "Turks and Caicos Islands",
          "alpha-2": "TC",
          "alpha-3": "TCA",
          "dialCode": 1
        },
        {
          "name": "Tuvalu",
          "alpha-2": "TV",
          "alpha-3": "TUV",
          "dialCode": 688
        },
        {
          "name": "Uganda",
          "alpha-2": "UG",
          "alpha-3": "UGA",
          "dialCode": 256
        },
        {
          "name": "Ukraine",
          "alpha-2": "UA",
          "alpha-3": "UKR",
          "dialCode": 380
        },
        {
          "name": "United Arab Emirates",
          "alpha-2": "AE",
          "alpha-3": "ARE",
          "dialCode": 971
        },
        {
          "name": "United Kingdom of Great Britain and Northern Ireland",
          "alpha-2": "GB",
          "alpha-3": "GBR",
          "dialCode": 44
        },
        {
          "name": "United States of America",
          "alpha-2": "US",
          "alpha-3": "USA",
          "dialCode": 1
        },
        {
          "name": "United States Minor Outlying Islands",
          "alpha-2": "UM",
          "alpha-3": "UMI",
          "dialCode": 246
        },
        {
          "name": "Uruguay",
          "alpha-2": "UY",
          "alpha-3": "URY",
          "dialCode": 598
        },
        {
          "name": "Uzbekistan",
          "alpha-2": "UZ",
          "alpha-3": "UZB",
          "dialCode": 998
        },
        {
          "name": "Vanuatu",
          "alpha-2": "VU",
          "alpha-3": "VUT",
          "dialCode": 678
        },
        {
          "name": "Venezuela (Bolivarian Republic of)",
          "alpha-2": "VE",
          "alpha-3": "VEN",
          "dialCode": 58
        },
        {
          "name": "Viet Nam",
          "alpha-2": "VN",
          "alpha-3": "VNM",
          "dialCode": 84
        },
        {
          "name": "Virgin Islands (British)",
          "alpha-2": "VG",
          "alpha-3": "VGB",
          "dialCode": 1
        },
        {
          "name": "Virgin Islands (U.S.)",
          "alpha-2": "VI",
          "alpha-3": "VIR",
          "dialCode": 1
        },
        {
          "name": "Wallis and Futuna",
          "alpha-2": "WF",
          "alpha-3": "WLF",
          "dialCode": 681
        },
        {
          "name": "Western Sahara",
          "alpha-2": "EH",
          "alpha-3": "ESH",
          "dialCode": 212
        },
        {
          "name": "Yemen",
          "alpha-2": "YE",
          "alpha-3": "YEM",
          "dialCode": 967
        },
        {
          "name": "Zambia",
          "alpha-2": "ZM",
          "alpha-3": "ZMB",
          "dialCode": 260
        },
        {
          "name": "Zimbabwe",
          "alpha-2": "ZW",
          "alpha-3": "ZWE",
          "dialCode": 263
        }
      ]
    """.trimIndent()

    /**
     * Parses the whole table once, while the object is being initialised, and keeps the result for
     * the life of the class loader. This property must come after countriesJson. Object properties
     * are initialised from top to bottom, and placing it first would hand a null string to the
     * parser. Kotson's fromJson extension builds the generic type token from the declared type, so
     * Gson creates Country elements rather than maps. A plain Gson call given only List::class
     * would not keep the element type. A default Gson() matches JSON keys to field names exactly.
     * So the keys alpha-2 and alpha-3, which are not plain Kotlin identifiers, reach Country's
     * properties only through whatever name mapping Country declares. The declared type is a
     * read-only List, so callers cannot add or remove entries through it.
     */
    val COUNTRIES: List<Country> = Gson().fromJson(countriesJson)

    /**
     * Returns the first entry whose alpha-2 code matches the argument, or null when none does. The
     * search scans COUNTRIES in array order on every call, with no index. Only alpha-2 is checked,
     * so a three-letter code like USA, a dial code or a country name always gives null. An empty
     * or all-blank argument is reduced to an empty string, and none of the table's alpha-2 values
     * is empty, so it also gives null. The argument cannot be null because its type is
     * non-nullable String. Callers must handle the null result for codes the table does not list.
     */
    fun getCountryForIso(iso: String): Country? = COUNTRIES.find {
        // The argument is normalised again for each element the search visits, and the result is
        // the same each time. The trim drops every character at or below the space character
        // (tabs, newlines, other control characters) from both ends only. So " gb\n" becomes "gb"
        // and matches GB, but "G B" stays unmatched. The comparison ignores case, so the stored
        // upper-case codes match lower-case input. The JVM's equalsIgnoreCase compares upper-case
        // forms first. Under a Turkish default locale, "IN" lower-cases to a dotless ı, and that ı
        // upper-cases back to I, so India is still found.
        it.alpha2.equals(iso.lowercase(Locale.getDefault()).trim { c -> c <= ' ' }, true)
    }
}
